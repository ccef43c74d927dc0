package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * OK on the track-info dialog clears the showing flag.
 */
final class TrackInfoOkListener56908 implements DialogInterface.OnClickListener
{
	final Radio56908 radio;

	TrackInfoOkListener56908 (final Radio56908 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which)
	{
		// Cancelling clears the same flag through TrackInfoCancelListener56908, so both exits end
		// it.
		radio.showingTrackInfo = false;
	}
}
