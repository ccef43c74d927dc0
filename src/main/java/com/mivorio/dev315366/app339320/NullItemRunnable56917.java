package com.mivorio.dev315366.app339320;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that no track info could be fetched.
 */
final class NullItemRunnable56917 implements Runnable {
	final Radio56917 radio;

	NullItemRunnable56917(Radio56917 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// Removed rather than dismissed, so dialog 3 is rebuilt the next time it is shown.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
