/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable
{
	final Radio56907 radio;

	UnableToGetTrackInfoRunnable(final Radio56907 radio)
	{ this.radio = radio; }

	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
