/*
 * When the dialog is cancelled while radio.trackTask is set, it cancels that task with
 * cancel(true), clears pendingItem and trackTask, and removes dialog 3. With no task, cancelling
 * does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {
    final Radio56896 radio;

    CancelTaskDialogListener2(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackTask != null) {
            this.radio.trackTask.cancel(true);
            this.radio.pendingItem = null;
            this.radio.trackTask = null;
            this.radio.removeDialog(3);
        }
    }
}
