package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track info lookup and forgets its item.
 */
final class DialogCancelListener56917 implements DialogInterface.OnCancelListener {
	final Radio56917 radio;

	DialogCancelListener56917(Radio56917 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			// The task is cancelled before being forgotten, so its onPostExecute cannot run and
			// reopen anything.
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
