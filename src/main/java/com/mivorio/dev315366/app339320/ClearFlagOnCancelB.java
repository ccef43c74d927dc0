/*
 * When its dialog is cancelled, sets Radio56890's showingTrackInfo to false, so track info counts
 * as closed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClearFlagOnCancelB implements DialogInterface.OnCancelListener
{
	final Radio56890 radio;

	ClearFlagOnCancelB(Radio56890 r)
	{
		radio = r;
	}

	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
