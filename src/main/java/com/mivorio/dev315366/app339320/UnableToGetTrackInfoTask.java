/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
	final Radio56911 radio;
	UnableToGetTrackInfoTask(Radio56911 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
