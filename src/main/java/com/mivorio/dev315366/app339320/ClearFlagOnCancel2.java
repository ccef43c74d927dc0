/*
 * When its dialog is cancelled, sets Radio56889's showingTrackInfo to false, marking track info as
 * no longer shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClearFlagOnCancel2 implements DialogInterface.OnCancelListener
{
	final Radio56889 radio;

	ClearFlagOnCancel2(Radio56889 r)
	{
		radio = r;
	}

	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
