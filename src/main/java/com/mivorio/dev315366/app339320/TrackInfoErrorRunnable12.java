/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message. Unlike the
 * success callbacks, it leaves trackTask and pendingItem untouched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable12 implements Runnable {
    final Radio56896 radio;

    TrackInfoErrorRunnable12(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
