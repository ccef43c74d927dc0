/*
 * Clears Radio56929's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app339320;

final class ClearFlagOnCancel implements android.content.DialogInterface.OnCancelListener {
	final Radio56929 radio;

	ClearFlagOnCancel(Radio56929 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(android.content.DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
