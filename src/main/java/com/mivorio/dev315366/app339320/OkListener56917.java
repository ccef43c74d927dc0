package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button marks track info as no longer shown.
 */
final class OkListener56917 implements DialogInterface.OnClickListener {
	final Radio56917 radio;

	OkListener56917(Radio56917 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the flag is reset; which button was pressed is not checked.
		radio.showingTrackInfo = false;
	}
}
