/*
 * When the dialog is cancelled while an info task exists, cancels that task, drops the pending
 * item and the task reference, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskDialogListener56934 implements DialogInterface.OnCancelListener
{
    final Radio56934 radio;

    CancelTaskDialogListener56934(Radio56934 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
