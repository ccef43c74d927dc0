/*
 * When the dialog is cancelled, the radio's showingTrackInfo flag is reset to false, marking track
 * info as no longer shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelListenerAlt implements DialogInterface.OnCancelListener
{
	final Radio56944 radio;

	RadioCancelListenerAlt(Radio56944 r)
	{
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface d)
	{
		radio.showingTrackInfo = false;
	}
}
