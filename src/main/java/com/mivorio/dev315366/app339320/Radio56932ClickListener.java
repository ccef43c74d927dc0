/*
 * Sets the radio's showingTrackInfo flag to false when any button of the attached dialog is
 * clicked.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56932ClickListener implements DialogInterface.OnClickListener {
	final Radio56932 radio;

	Radio56932ClickListener(Radio56932 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		this.radio.showingTrackInfo = false;
	}
}
