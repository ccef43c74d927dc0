/*
 * Sets Radio56930's showingTrackInfo to false on any click in the attached dialog, and the button
 * index is ignored.
 */
package com.mivorio.dev315366.app339320;

final class ClearFlagOnClickLegacy implements android.content.DialogInterface.OnClickListener {
	final Radio56930 radio;

	ClearFlagOnClickLegacy(Radio56930 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int witch) {
		radio.showingTrackInfo = false;
	}
}
