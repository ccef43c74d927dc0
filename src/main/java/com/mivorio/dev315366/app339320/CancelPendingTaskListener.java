package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelPendingTaskListener implements DialogInterface.OnCancelListener {
    private final Radio56920 radio;

    CancelPendingTaskListener(Radio56920 radio) {
        this.radio = radio;
    }

    /**
     * Does nothing when no task is pending; otherwise it interrupts the task, forgets the item,
     * clears the task and removes dialog 3.
     */
    public void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.pendingTask = null;
            radio.removeDialog(3);
        }
    }
}
