/*
 * Clears the radio's showingTrackInfo flag when any button of the dialog this listens to is
 * clicked, whatever its index.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickHandler implements DialogInterface.OnClickListener {
	final Radio56911 radio;
	DialogClickHandler(Radio56911 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		radio.showingTrackInfo = false;
	}
}
