/*
 * Closes Radio56946's loading dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable
{
	final Radio56946 radio;

	TrackInfoErrorRunnable6(Radio56946 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		// 3 is the loading dialog
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
