/*
 * When the dialog is cancelled while a fetchTask exists, it cancels the task, updates the track
 * info progress, clears the stored track info and removes dialog 3. If no task is set, nothing
 * happens.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Radio56902 radio;

    CancelTrackLoadListener(Radio56902 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.fetchTask != null) {
            radio.fetchTask.cancel(true);
            radio.updateTrackInfoProgress();
            radio.resetTrackInfo();
            radio.removeDialog(3);
        }
    }
}
