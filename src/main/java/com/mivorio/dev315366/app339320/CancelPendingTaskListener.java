package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelPendingTaskListener implements DialogInterface.OnCancelListener {
    private final Radio56920 radio;

    CancelPendingTaskListener(Radio56920 radio) {
        this.radio = radio;
    }

    /**
     * Does nothing when no task is pending; otherwise it interrupts the task, refreshes the menu,
     * clears the lookup state and removes dialog 3.
     */
    public void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            Radio56920.invalidateMenuState(radio);
            Radio56920.resetTrackInfoState(radio);
            radio.removeDialog(3);
        }
    }
}
