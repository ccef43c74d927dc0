/*
 * When the dialog is cancelled and a task is set, cancels that task with interruption, clears the
 * task and the pending track-info item, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

final class CancelCacheSyncListener implements android.content.DialogInterface.OnCancelListener {
	final Radio56930 radio;

	CancelCacheSyncListener(Radio56930 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(android.content.DialogInterface dialog) {
		if (radio.currentTask != null) {
			radio.currentTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.currentTask = null;
			radio.removeDialog(3);
		}
	}
}
