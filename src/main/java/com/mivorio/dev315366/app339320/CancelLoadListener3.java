/*
 * Cancels a running load task when its dialog is cancelled, drops the task and pending track item
 * and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelLoadListener3
implements DialogInterface.OnCancelListener {
    final Radio56879 radio;

    CancelLoadListener3(Radio56879 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            this.radio.gettingTrackItem = null;
            this.radio.loadTask = null;
            this.radio.removeDialog(3);
        }
    }
}
