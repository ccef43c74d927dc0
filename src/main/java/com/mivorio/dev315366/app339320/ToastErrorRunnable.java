/*
 * Closes Radio56922's dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    private final Radio56922 radio;

    ToastErrorRunnable(Radio56922 radio) {
        this.radio = radio;
    }

    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
