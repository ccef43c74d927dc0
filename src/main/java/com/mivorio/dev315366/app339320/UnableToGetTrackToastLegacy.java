/*
 * Dismisses Radio56930's dialog 3 by removing it, then shows a long toast saying that track info
 * could not be obtained.
 */
package com.mivorio.dev315366.app339320;

final class UnableToGetTrackToastLegacy implements Runnable {
	final Radio56930 radio;

	UnableToGetTrackToastLegacy(Radio56930 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		android.widget.Toast.makeText(radio, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
	}
}
