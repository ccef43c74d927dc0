/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelDialogFlagListenerAlt implements DialogInterface.OnCancelListener {
	final Radio56938 radio;

	CancelDialogFlagListenerAlt(Radio56938 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
