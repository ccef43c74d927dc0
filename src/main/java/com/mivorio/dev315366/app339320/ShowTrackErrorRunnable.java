/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; unlike the
 * success paths, it leaves the task and pending-item fields as they are.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
    final Radio56899 radio;

    ShowTrackErrorRunnable(Radio56899 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
