package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the dialog interrupts the running track task; with no task nothing is done.
 */
final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {
    final Radio56896 radio;

    CancelTaskDialogListener2(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackTask != null) {
            this.radio.trackTask.cancel(true);
            Radio56896.access$5000(this.radio);
            Radio56896.access$4200(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
