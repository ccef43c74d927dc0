/*
 * Shows a long toast saying track info could not be fetched, after removing the waiting dialog 3
 * from Radio56925.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Radio56925 radio;

    TrackInfoErrorRunnable2(Radio56925 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
