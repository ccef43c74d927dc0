package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button marks track info as no longer shown.
 */
final class OkListener56924 implements DialogInterface.OnClickListener {
	private final Radio56924 radio;

	OkListener56924(Radio56924 radio) {
		this.radio = radio;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Only the flag is reset; which button was pressed is not checked.
		radio.showingTrackInfo = false;
	}
}
