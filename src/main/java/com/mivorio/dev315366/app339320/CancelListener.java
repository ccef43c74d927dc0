package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog marks track info as no longer shown.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
	final Radio56912 radio;

	CancelListener(Radio56912 radio) {
		this.radio = radio;
	}

	/**
	 * Only the flag is reset; the cancel itself closes the dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
