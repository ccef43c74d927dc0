/*
 * Clicking any button this listener is attached to clears showingTrackInfo; the value of which is
 * ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
	final Radio56919 radio;

	TrackInfoOkListener(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
