/*
 * When its dialog is cancelled, cancels the running Radio56948 info load task with interruption
 * allowed, forgets the pending track and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {

    final Radio56948 radio;

    TaskCancelListener3(Radio56948 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.infoLoadTask != null) {
            radio.infoLoadTask.cancel(true);
            radio.pendingInfoTrack = null;
            radio.infoLoadTask = null;
            radio.removeDialog(3);
        }
    }
}
