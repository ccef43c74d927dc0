/*
 * When the dialog is cancelled, cancels the running track-info task with interruption allowed,
 * forgets the task and its pending track, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class LoadTaskCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Radio56941 radio;

    LoadTaskCancelListenerV2(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing when no task is pending.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrack = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
