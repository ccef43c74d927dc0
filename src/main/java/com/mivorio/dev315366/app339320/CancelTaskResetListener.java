/*
 * On dialog cancel, interrupts Radio56922's running trackInfoTask, clears the task and its item,
 * and removes dialog 3. When there is no task it does nothing, and the dialog stays in place.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskResetListener implements DialogInterface.OnCancelListener {
    private final Radio56922 radio;

    CancelTaskResetListener(Radio56922 radio) {
        this.radio = radio;
    }

    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
