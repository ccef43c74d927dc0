/*
 * Clears the radio's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56931CancelListener implements DialogInterface.OnCancelListener {
	final Radio56931 radio;

	Radio56931CancelListener(Radio56931 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
