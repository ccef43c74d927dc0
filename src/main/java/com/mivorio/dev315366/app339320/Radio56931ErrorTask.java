/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class Radio56931ErrorTask implements Runnable {
	final Radio56931 radio;

	Radio56931ErrorTask(Radio56931 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
