/*
 * Closes dialog 3 on Radio56890 and shows a long toast saying that the track info could not be
 * fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class UnableToGetInfoToastRunnable implements Runnable
{
	final Radio56890 radio;

	UnableToGetInfoToastRunnable(Radio56890 r)
	{
		radio = r;
	}

	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
