package com.mivorio.dev315366.app339320;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that no track info could be fetched.
 */
final class MissingItemRunnable implements Runnable {
	final Radio56916 radio;

	MissingItemRunnable(Radio56916 radio) {
		this.radio = radio;
	}

	public final void run() {
		// Removed rather than dismissed, so the progress dialog is rebuilt when next shown.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
