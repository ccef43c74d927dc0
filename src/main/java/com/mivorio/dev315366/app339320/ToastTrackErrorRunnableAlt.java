/*
 * Reports a failed track info lookup on a Radio56901. It removes dialog 3, then shows a long toast
 * with the unable_to_get_track_info text, using the activity as its context.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ToastTrackErrorRunnableAlt implements Runnable {

    // Fields.............................................

    final Radio56901 radio;

    // Constructors.......................................

    ToastTrackErrorRunnableAlt(Radio56901 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
