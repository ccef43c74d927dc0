/*
 * Cancelling the dialog stops any running track-info task with interrupt, forgets the task and its
 * item and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener
{
	final Radio56889 radio;

	CancelTaskOnCancel(Radio56889 r)
	{
		radio = r;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
