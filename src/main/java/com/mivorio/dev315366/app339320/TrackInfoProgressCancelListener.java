package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the pending lookup, interrupting it if running.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio56919 radio;

	TrackInfoProgressCancelListener(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog)
	{
		// With no pending task nothing is reset and the dialog is left for the framework to close.
		if (radio.pendingTask != null)
		{
			radio.pendingTask.cancel(true);
			Radio56919.clearTrackInfoView(radio);
			Radio56919.resetTrackInfo(radio);

			radio.removeDialog(3);
		}
	}
}
