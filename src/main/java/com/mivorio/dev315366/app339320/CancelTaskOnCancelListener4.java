package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancels a pending track-info request: interrupts the task, clears the task and item, and removes
 * dialog 3. It does nothing when no task exists.
 */
final class CancelTaskOnCancelListener4 implements DialogInterface.OnCancelListener {
	final Radio56939 owner;

	CancelTaskOnCancelListener4(Radio56939 owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (owner.trackInfoTask != null) {
			owner.trackInfoTask.cancel(true);
			owner.trackInfoItem = null;
			owner.trackInfoTask = null;
			owner.removeDialog(3);
		}
	}
}
