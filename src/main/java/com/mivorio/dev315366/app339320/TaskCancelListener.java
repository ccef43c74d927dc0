/*
 * When the dialog is cancelled while a track info task is pending, cancels that task, clears the
 * pending item and task reference, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
    final Radio56928 radio;

    TaskCancelListener(Radio56928 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.trackInfoTask != null)
        {
            // cancel(true) allows the running worker thread to be interrupted. Clearing the fields
            // afterwards lets a new lookup start cleanly.
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
