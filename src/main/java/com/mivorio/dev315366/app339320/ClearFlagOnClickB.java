/*
 * Any button click on its dialog sets Radio56890's showingTrackInfo to false, so track info counts
 * as closed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClearFlagOnClickB implements DialogInterface.OnClickListener
{
	final Radio56890 radio;

	ClearFlagOnClickB(Radio56890 r)
	{
		radio = r;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
