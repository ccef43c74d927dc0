package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the track info dialog's button is pressed.
 */
final class TrackInfoOkListener56885 implements DialogInterface.OnClickListener
{
	TrackInfoOkListener56885(Radio56885 radio)
	{
		this.radio = radio;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// Back or an outside touch clears the same flag through TrackInfoCancelListener56885.
		radio.showingTrackInfo = false;
	}

	private final Radio56885 radio;
}
