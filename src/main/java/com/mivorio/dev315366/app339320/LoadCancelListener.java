/*
 * When a dialog is cancelled, cancels Radio56945's running track info task with interruption,
 * drops the pending item and the task, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

    final Radio56945 radio;

    LoadCancelListener(Radio56945 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, the cancel is ignored and dialog 3 is left as it is.
        if(this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.pendingTrackInfoItem = null;
            this.radio.trackInfoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
