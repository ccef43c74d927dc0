package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog interrupts any running track info task and clears its request
 * state.
 */
final class CancelTrackInfoListenerAlt implements DialogInterface.OnCancelListener {
	final Radio56938 radio;

	CancelTrackInfoListenerAlt(Radio56938 radio) {
		this.radio = radio;
	}

	// Cancelling the progress dialog that tries to get the track info also cancels the track info task.
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// With no task present, a cancel leaves the request state and dialog 3 untouched.
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}
}
