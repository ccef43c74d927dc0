/*
 * Clears showingTrackInfo when the dialog is cancelled, so the radio no longer records the
 * track-info dialog as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener8 implements DialogInterface.OnCancelListener {

	final Radio56894 radio;

	DialogCancelListener8(Radio56894 paramRadio56894) {
		radio = paramRadio56894;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
