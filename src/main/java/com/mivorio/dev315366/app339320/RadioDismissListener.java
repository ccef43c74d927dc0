/*
 * Any button click on the dialog clears the radio's showingTrackInfo flag, whatever item index is
 * passed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioDismissListener implements DialogInterface.OnClickListener
{
	final Radio56943 radio;

	RadioDismissListener(Radio56943 r)
	{
		radio = r;
	}

	@Override
	public final void onClick(DialogInterface d, int item)
	{
		radio.showingTrackInfo = false;
	}
}
