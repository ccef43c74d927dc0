/*
 * When a dialog is cancelled, stops the Radio56901's pending task if one is set. It calls
 * cancel(true), which may interrupt the worker thread, then clears the track state, dismisses the
 * progress display and removes dialog 3. With no pending task, cancelling changes nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskListenerAlt56901 implements DialogInterface.OnCancelListener {

    // Fields.............................................

    final Radio56901 radio;

    // Constructors.......................................

    CancelTaskListenerAlt56901(Radio56901 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            Radio56901.clearTrackState(radio);
            Radio56901.dismissProgress(radio);
            radio.removeDialog(3);
        }
    }
}
