/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; as a Runnable it
 * can be posted to run later.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable {
    final Radio56940 radio;

    UnableToGetTrackInfoToast(Radio56940 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
