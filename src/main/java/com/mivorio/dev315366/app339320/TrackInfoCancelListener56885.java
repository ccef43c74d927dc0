/*
 * Cancelling the track info dialog clears the showingTrackInfo flag of Radio56885, marking the
 * dialog as no longer shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TrackInfoCancelListener56885 implements DialogInterface.OnCancelListener
{
	TrackInfoCancelListener56885(Radio56885 radio)
	{
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

	private final Radio56885 radio;
}
