/*
 * Closes the progress dialog of Radio56885 and shows a long toast saying no track info could be
 * fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class NoItemRunnable56885 implements Runnable
{
	NoItemRunnable56885(Radio56885 radio)
	{
		this.radio = radio;
	}

	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Radio56885 radio;
}
