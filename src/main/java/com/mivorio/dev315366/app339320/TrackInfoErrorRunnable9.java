/*
 * Closes dialog 3 on Radio56889 and shows a long toast saying that the track info could not be
 * fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable
{
	final Radio56889 radio;

	TrackInfoErrorRunnable9(Radio56889 r)
	{
		radio = r;
	}

	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
