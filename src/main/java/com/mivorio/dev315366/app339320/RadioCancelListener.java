/*
 * Cancelling the dialog clears the radio's showingTrackInfo flag, so track info no longer counts
 * as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener
{
	final Radio56943 radio;

	RadioCancelListener(Radio56943 r)
	{
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface d)
	{
		radio.showingTrackInfo = false;
	}
}
