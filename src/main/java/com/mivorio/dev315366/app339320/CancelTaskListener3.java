/*
 * When a dialog is cancelled, stops the Radio56900's track info task if one is set. It calls
 * cancel(true), which may interrupt the worker thread, then clears the track state, dismisses
 * progress and removes dialog 3. With no task set, cancelling does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

    // Fields.............................................

    final Radio56900 radio;

    // Constructors.......................................

    CancelTaskListener3(Radio56900 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio56900.clearTrackState(radio);
            Radio56900.dismissProgress(radio);
            radio.removeDialog(3);
        }
    }
}
