/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text; it must run on a
 * thread with a Looper, as Toast needs one.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable56873 implements Runnable {
    final Radio56873 radio;

    TrackInfoErrorRunnable56873(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
