/*
 * Any button click on its dialog sets Radio56889's showingTrackInfo to false, marking track info
 * closed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClearFlagOnClick2 implements DialogInterface.OnClickListener
{
	final Radio56889 radio;

	ClearFlagOnClick2(Radio56889 r)
	{
		radio = r;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
