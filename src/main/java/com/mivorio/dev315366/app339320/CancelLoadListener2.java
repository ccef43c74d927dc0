package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * This class is used to cancel loading the track info when the loading dialog
 * is cancelled
 *
 */
final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
    final Radio56927 radio;

    /**
     * Instantiates this listener with a reference to the radio activity.
     *
     * @param radio a reference to the radio activity
     */
    CancelLoadListener2(Radio56927 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When no task is running, the cancel does nothing and the dialog is left as it is.
        if (radio.activeTask != null) {
            // cancel(true) may interrupt the task thread; the dialog is removed only after the
            // task is cleared.
            radio.activeTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.activeTask = null;
            radio.removeDialog(3);
        }
    }

} // CancelLoadListener2
