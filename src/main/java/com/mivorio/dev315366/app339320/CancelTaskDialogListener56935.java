/*
 * On cancellation of the dialog, stops a running track info task, clears pendingTrackItem and the
 * task reference, and removes dialog 3. When no task is set, the call has no effect.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskDialogListener56935 implements DialogInterface.OnCancelListener
{
    final Radio56935 radio;

    CancelTaskDialogListener56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
