package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog clears the showing flag, so it is not shown again later.
 */
final class TrackInfoCancelListener56908 implements DialogInterface.OnCancelListener
{
	final Radio56908 radio;

	TrackInfoCancelListener56908 (final Radio56908 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel (final DialogInterface dialog)
	{
		// Pressing OK clears the same flag through TrackInfoOkListener56908. A dismiss from code
		// does not.
		radio.showingTrackInfo = false;
	}
}
