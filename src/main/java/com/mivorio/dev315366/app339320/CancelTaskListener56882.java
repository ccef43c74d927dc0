/*
 * Cancelling the dialog this listens to interrupts Radio56882's running info task, clears
 * pendingTrack and infoTask and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskListener56882 implements DialogInterface.OnCancelListener
{
	final Radio56882 activity;

	CancelTaskListener56882(Radio56882 activity)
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
