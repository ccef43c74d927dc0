package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancelB implements DialogInterface.OnCancelListener
{
	final Radio56890 radio;

	CancelTaskOnCancelB(Radio56890 r)
	{
		radio = r;
	}

	/**
	 * Stops the loader, with interrupt, and drops it and its item when dialog 3 is
	 * cancelled.
	 */
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoLoader != null)
		{
			radio.trackInfoLoader.cancel(true);
			radio.trackInfoLoader = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
