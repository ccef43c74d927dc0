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
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.resetTrackInfoRequest();
			radio.finishTrackInfoRequest();
			radio.removeDialog(3);
		}
	}
}
