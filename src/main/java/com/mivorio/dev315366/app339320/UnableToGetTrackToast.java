/*
 * Removes dialog 3 from Radio56929 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev315366.app339320;

final class UnableToGetTrackToast implements Runnable {
	final Radio56929 radio;

	UnableToGetTrackToast(Radio56929 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		android.widget.Toast.makeText(radio, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
	}
}
