/*
 * Sets the radio's showingTrackInfo flag to false when the attached dialog is cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56932CancelListener implements DialogInterface.OnCancelListener {
	final Radio56932 radio;

	Radio56932CancelListener(Radio56932 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
