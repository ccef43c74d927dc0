/*
 * When its dialog is cancelled, cancels any running track-info task with interruption allowed,
 * clears the pending item and the task reference, and removes dialog 3; with no task running, it
 * does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener7 implements DialogInterface.OnCancelListener {
    final Radio56899 radio;

    CancelTaskOnCancelListener7(Radio56899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
