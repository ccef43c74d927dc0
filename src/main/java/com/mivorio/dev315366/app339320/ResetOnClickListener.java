/*
 * Any button click on the dialog clears showingTrackInfo, the same as a cancel does.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
	final Radio56914 radio;

	ResetOnClickListener(Radio56914 radio) {
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
