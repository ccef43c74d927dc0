/*
 * On cancel of its dialog, stops a running trackInfoTask with interruption allowed, clears the
 * task and item through Radio56891's helpers and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TaskCancelListener4 implements DialogInterface.OnCancelListener {
    final Radio56891 activity;

    TaskCancelListener4(Radio56891 act) { activity = act; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Radio56891.clearTrackInfoTask(activity);
            Radio56891.clearTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }
}
