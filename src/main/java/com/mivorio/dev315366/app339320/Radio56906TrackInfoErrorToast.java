/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string resource,
 * using the activity as context.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class Radio56906TrackInfoErrorToast implements Runnable
{

	final Radio56906 radio;
	
	Radio56906TrackInfoErrorToast(Radio56906 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
