/*
 * On dialog cancel, if a track-info task is running, cancels it with interruption, clears the
 * pending item and the task, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

	final Radio56894 radio;

	CancelTaskDialogListener(Radio56894 paramRadio56894) {
		radio = paramRadio56894;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.pendingTrackInfoItem = null;
			this.radio.trackInfoTask = null;
			this.radio.removeDialog(3);
		}
	}
}
