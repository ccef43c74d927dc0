/*
 * Dismisses dialog 3 and shows a long toast reporting that the track info is unavailable. Like any
 * Toast, it must run on a Looper thread.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {

    final Radio56949 radio;

    TrackInfoErrorToastAlt(Radio56949 radio) {
        this.radio = radio;
    }

    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
