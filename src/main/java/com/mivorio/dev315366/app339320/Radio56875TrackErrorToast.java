/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the activity.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class Radio56875TrackErrorToast implements Runnable {
    final Radio56875 radio;

    Radio56875TrackErrorToast(Radio56875 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
