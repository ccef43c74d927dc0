/*
 * Removes dialog 3 from Radio56945 and shows a long toast saying track info could not be obtained.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

    final Radio56945 radio;

    ToastRunnable(Radio56945 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
