/*
 * When the loading dialog is cancelled, cancels Radio56946's running load task, forgets both the
 * task and the pending track item, and removes the dialog. With no task set, nothing happens.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelTaskListener
        implements DialogInterface.OnCancelListener
{
    final Radio56946 radio;

    DialogCancelTaskListener(Radio56946 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (radio.loadTask != null)
        {
            radio.loadTask.cancel(true);
            radio.trackInfoItem = null;
            radio.loadTask = null;
            // 3 is the loading dialog
            radio.removeDialog(3);
        }
    }
}
