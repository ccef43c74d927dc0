/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. It needs a
 * thread with a Looper, such as the UI thread.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable {

    final Radio56948 radio;

    TrackInfoErrorToast3(Radio56948 radio) {
        this.radio = radio;
    }

    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
