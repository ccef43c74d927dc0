/*
 * Removes dialog 3 and shows a long toast reporting that the track info could not be retrieved.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class Radio56932ErrorTask implements Runnable {
	final Radio56932 radio;

	Radio56932ErrorTask(Radio56932 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
