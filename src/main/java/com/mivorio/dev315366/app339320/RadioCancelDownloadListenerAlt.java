/*
 * Cancelling the dialog interrupts the radio's active task, forgets the pending track and the
 * task, and removes dialog 3. If no task is active, it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelDownloadListenerAlt implements DialogInterface.OnCancelListener
{
	final Radio56944 radio;

	RadioCancelDownloadListenerAlt(Radio56944 r)
	{
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface d)
	{
		if (radio.activeTask != null)
		{
			radio.activeTask.cancel(true);
			radio.pendingTrackItem = null;
			radio.activeTask = null;
			radio.removeDialog(3);
		}
	}
}
