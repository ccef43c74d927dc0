/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; the task fields
 * are left unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable11 implements Runnable {

	final Radio56894 radio;

	TrackInfoErrorRunnable11(Radio56894 paramRadio56894) {
		radio = paramRadio56894;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
