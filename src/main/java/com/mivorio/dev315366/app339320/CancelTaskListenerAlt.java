/*
 * On cancel, stops the Radio56881 infoTask with interruption allowed, clears pendingTrack and
 * infoTask, then removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener
{
	final Radio56881 activity;

	CancelTaskListenerAlt(Radio56881 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			activity.pendingTrack = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
