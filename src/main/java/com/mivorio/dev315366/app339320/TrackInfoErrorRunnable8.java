/*
 * Closes dialog 3 and shows a long toast that track info could not be fetched, leaving the load
 * task and every track-info field unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable8
implements Runnable {
    final Radio56879 radio;

    TrackInfoErrorRunnable8(Radio56879 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
