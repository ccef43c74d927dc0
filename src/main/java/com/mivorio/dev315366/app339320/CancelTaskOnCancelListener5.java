/*
 * When its dialog is cancelled, stops Radio56942's running info task, clears the pending item and
 * task reference, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener5 implements android.content.DialogInterface.OnCancelListener
{
    final Radio56942    radio;

    CancelTaskOnCancelListener5(Radio56942 r)
    {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // When infoTask is already null, as the info callbacks leave it, nothing is done.
        if (radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.pendingItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
