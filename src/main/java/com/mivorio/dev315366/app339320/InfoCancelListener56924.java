package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog marks track info as no longer shown.
 */
final class InfoCancelListener56924 implements DialogInterface.OnCancelListener {
	private final Radio56924 radio;

	InfoCancelListener56924(Radio56924 radio) {
		this.radio = radio;
	}

	/**
	 * Cancelling the dialog resets the flag just as OK does.
	 */
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
