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
	 * Stops the loader, with interrupt, and restores the now-playing state when dialog 3 is
	 * cancelled.
	 */
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoLoader != null)
		{
			radio.trackInfoLoader.cancel(true);
			Radio56890.updateNowPlaying(radio);
			Radio56890.hideRefreshProgress(radio);
			radio.removeDialog(3);
		}
	}
}
