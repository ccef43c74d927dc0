/*
 * Clears Radio56929's showingTrackInfo flag on any button click in the attached dialog, whichever
 * button was pressed.
 */
package com.mivorio.dev315366.app339320;

final class ClearFlagOnClick implements android.content.DialogInterface.OnClickListener {
	final Radio56929 radio;

	ClearFlagOnClick(Radio56929 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
