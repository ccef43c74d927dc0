/*
 * A click on any dialog button, whatever its index, sets the radio's showingTrackInfo flag back to
 * false.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioDismissListenerAlt implements DialogInterface.OnClickListener
{
	final Radio56944 radio;

	RadioDismissListenerAlt(Radio56944 r)
	{
		radio = r;
	}

	@Override
	public final void onClick(DialogInterface d, int item)
	{
		radio.showingTrackInfo = false;
	}
}
