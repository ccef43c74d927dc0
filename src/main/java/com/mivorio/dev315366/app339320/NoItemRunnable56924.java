/*
 * Closes the progress dialog of Radio56924, then shows a long toast saying no track info was
 * fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class NoItemRunnable56924 implements Runnable {
	private final Radio56924 radio;

	NoItemRunnable56924(Radio56924 radio) {
		this.radio = radio;
	}

	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
