/*
 * Closes Radio56947's loading dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnableV2 implements Runnable
{
	final Radio56947 radio;

	TrackInfoErrorRunnableV2(Radio56947 radio)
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
