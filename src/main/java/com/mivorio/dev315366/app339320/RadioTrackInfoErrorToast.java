/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class RadioTrackInfoErrorToast implements Runnable
{
	final Radio56943 radio;

	RadioTrackInfoErrorToast(Radio56943 r)
	{
		radio = r;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
