/*
 * Clears showingTrackInfo when the dialog is cancelled, so the radio no longer records the
 * track-info dialog as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ServiceDialogCancelListener implements DialogInterface.OnCancelListener {

	final Radio56895 radio;

	ServiceDialogCancelListener(Radio56895 paramRadio56895) {
		radio = paramRadio56895;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
