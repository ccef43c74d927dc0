/*
 * When the wait dialog is cancelled, cancels a running trackInfoTask with interruption allowed,
 * drops the pending track and task, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskListener56880 implements DialogInterface.OnCancelListener
{
	final Radio56880 activity;

	CancelTaskListener56880(Radio56880 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.pendingTrack = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
