/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelDialogFlagListener implements DialogInterface.OnCancelListener {
	final Radio56937 radio;

	CancelDialogFlagListener(Radio56937 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
