/*
 * Clears showingTrackInfo when any dialog button is pressed, whatever its which value, so the
 * track-info dialog is no longer recorded as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ServiceDialogClickListener implements DialogInterface.OnClickListener {

	final Radio56895 radio;

	ServiceDialogClickListener(Radio56895 paramRadio56895) {
		radio = paramRadio56895;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
