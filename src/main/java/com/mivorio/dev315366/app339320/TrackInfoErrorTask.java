/*
 * Closes progress dialog 3 and shows a long toast saying the track info could not be fetched; the
 * pending task fields are left as they are.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Radio56937 radio;

	TrackInfoErrorTask(Radio56937 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3); // Hide the progress dialog
		final Toast msg = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		msg.show();
	}
}
