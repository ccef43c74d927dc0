/*
 * Clears showingTrackInfo when any dialog button is pressed, whatever its which value, so the
 * track-info dialog is no longer recorded as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListener6 implements DialogInterface.OnClickListener {

	final Radio56894 radio;

	DialogClickListener6(Radio56894 paramRadio56894) {
		radio = paramRadio56894;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
