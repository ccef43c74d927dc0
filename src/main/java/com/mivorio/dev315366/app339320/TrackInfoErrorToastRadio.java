/*
 * Handles a failed track-info fetch on a Radio56904 screen by removing dialog 3 and then showing
 * the unable_to_get_track_info toast for the long duration.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorToastRadio implements Runnable {
    final Radio56904 radio;

    TrackInfoErrorToastRadio(final Radio56904 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
