/*
 * With a lookup running, cancel(true) interrupts it, trackInfoTask and pendingTrackInfoItem are
 * cleared and dialog 3 is removed; with none running the cancel does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Back-out from the "getting track info" dialog cancels the running lookup.
 */
final class ProgressCancelListener56908 implements DialogInterface.OnCancelListener
{
	final Radio56908 radio;

	ProgressCancelListener56908 (final Radio56908 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel (final DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel (true);
			radio.pendingTrackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog (3);
		}
	}
}
