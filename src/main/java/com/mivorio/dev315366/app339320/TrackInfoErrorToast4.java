/*
 * Reports a failed track-info fetch on a Radio56903 screen. Dialog 3 is removed, then a long toast
 * shows the unable_to_get_track_info message.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorToast4 implements Runnable {
    final Radio56903 radio;

    TrackInfoErrorToast4(final Radio56903 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
