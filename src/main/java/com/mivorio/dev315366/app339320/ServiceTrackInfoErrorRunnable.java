/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; the task fields
 * are left unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ServiceTrackInfoErrorRunnable implements Runnable {

	final Radio56895 radio;

	ServiceTrackInfoErrorRunnable(Radio56895 paramRadio56895) {
		radio = paramRadio56895;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);

		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
