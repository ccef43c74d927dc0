/*
 * When the dialog is cancelled while a track info task exists, cancels that task with
 * interruption, forgets the pending item and the task, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTrackLoadHandler implements DialogInterface.OnCancelListener {
    final Radio56911 radio;

    CancelTrackLoadHandler(Radio56911 radio) {
        this.radio = radio;
    }

    @Override
	public void onCancel(DialogInterface dialog) {
    	if (radio.infoTask != null) {
    		radio.infoTask.cancel(true);
    		radio.pendingItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
    	}
    }
}
