package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog marks track info as no longer shown.
 */
final class PlaylistCancelListener implements DialogInterface.OnCancelListener {
	final Radio56916 radio;

	PlaylistCancelListener(Radio56916 radio) {
		this.radio = radio;
	}

	/**
	 * Runs only on cancel, not on every dismiss, and only resets the flag; the dialog's fields
	 * keep their values.
	 */
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
