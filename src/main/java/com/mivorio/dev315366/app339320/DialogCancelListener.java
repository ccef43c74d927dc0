package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track info lookup and forgets its item.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio56912 radio;

	DialogCancelListener(Radio56912 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			// Clearing the task makes a second cancel do nothing, and the pending item goes with
			// it.
			radio.infoTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
