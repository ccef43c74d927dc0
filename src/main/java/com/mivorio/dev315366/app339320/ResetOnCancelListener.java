/*
 * When the dialog is cancelled, showingTrackInfo is cleared, so the track-info dialog is no longer
 * treated as showing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
	final Radio56914 radio;

	ResetOnCancelListener(Radio56914 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
