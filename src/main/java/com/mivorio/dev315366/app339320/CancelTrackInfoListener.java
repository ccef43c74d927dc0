package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog while a track info task exists interrupts it and clears the
 * request state.
 */
final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
	final Radio56937 radio;

	CancelTrackInfoListener(Radio56937 radio) {
		this.radio = radio;
	}

	// Cancelling the progress dialog that tries to get the track info also cancels the track info task.
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// With no task present, cancelling leaves the request state and dialog 3 untouched.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
