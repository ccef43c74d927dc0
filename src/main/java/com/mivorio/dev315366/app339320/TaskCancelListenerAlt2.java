/*
 * On cancel of its dialog, stops a running trackInfoTask with interruption allowed, nulls the task
 * and item fields on Radio56892 and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TaskCancelListenerAlt2 implements DialogInterface.OnCancelListener {
    final Radio56892 activity;

    TaskCancelListenerAlt2(Radio56892 act) { activity = act; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
