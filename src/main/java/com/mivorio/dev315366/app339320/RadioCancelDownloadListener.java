/*
 * Cancelling the dialog interrupts the radio's running load task, clears the pending track and the
 * task, and removes dialog 3. If there is no task, it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelDownloadListener implements DialogInterface.OnCancelListener
{
	final Radio56943 radio;

	RadioCancelDownloadListener(Radio56943 r)
	{
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface d)
	{
		if (radio.loadTask != null)
		{
			radio.loadTask.cancel(true);
			radio.pendingTrackItem = null;
			radio.loadTask = null;
			radio.removeDialog(3);
		}
	}
}
