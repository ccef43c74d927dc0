/*
 * Clears the radio's showingTrackInfo flag when the dialog this listens to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelHandler implements DialogInterface.OnCancelListener {
	final Radio56911 radio;
	DialogCancelHandler(Radio56911 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
