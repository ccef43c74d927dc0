/*
 * On cancel, stops trackInfoTask on Radio56949 with interruption allowed, clears pendingItem and
 * the task reference, and removes dialog 3. Nothing happens if no task is running.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener {

    final Radio56949 radio;

    TaskCancelListenerAlt(Radio56949 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
