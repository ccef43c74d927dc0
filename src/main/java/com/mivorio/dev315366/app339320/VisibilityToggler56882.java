/*
 * Run repeatedly, it switches the current time view of Radio56882 between visible and invisible.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class VisibilityToggler56882 implements Runnable
{
	final Radio56882 activity;

	VisibilityToggler56882(Radio56882 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Blinks the current time view on each run
		if (activity.currentTimeView != null)
		{
			// The flag holds the phase: when it is set the view is shown, when it is clear the
			// view is hidden, and then the flag flips. With no view, nothing changes.
			if (activity.pendingDialog)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.pendingDialog = activity.pendingDialog ? false : true;
		}
	}
}
