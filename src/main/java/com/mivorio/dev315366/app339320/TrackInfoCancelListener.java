/*
 * Cancelling the track-info dialog clears showingTrackInfo, the same flag the OK listener clears.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio56919 radio;

	TrackInfoCancelListener(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
