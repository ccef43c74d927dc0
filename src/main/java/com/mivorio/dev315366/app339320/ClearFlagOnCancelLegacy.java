/*
 * Resets Radio56930's showingTrackInfo to false whenever the dialog this listener is attached to
 * gets cancelled.
 */
package com.mivorio.dev315366.app339320;

final class ClearFlagOnCancelLegacy implements android.content.DialogInterface.OnCancelListener {
	final Radio56930 radio;

	ClearFlagOnCancelLegacy(Radio56930 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(android.content.DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
