/*
 * Clears the activity's showingTrackInfo flag when any button on the dialog this listener is
 * attached to is clicked.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class OkDialogFlagListenerAlt implements DialogInterface.OnClickListener {
	final Radio56938 radio;

	OkDialogFlagListenerAlt(Radio56938 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
