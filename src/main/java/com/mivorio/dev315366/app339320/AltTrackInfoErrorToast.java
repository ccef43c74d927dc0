/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class AltTrackInfoErrorToast implements Runnable
{
	final Radio56920 radio;

	AltTrackInfoErrorToast(Radio56920 radio)
	{
		this.radio = radio;
	}

	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			.show();
	}
}
