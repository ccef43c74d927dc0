/*
 * Scrolls the held ScrollView to x 0 and the screen's saved trackInfoScrollY, which the info
 * listeners reset to 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToBottomRunnable56880 implements Runnable
{
	final Radio56880 activity;

	final ScrollView view;

	ScrollToBottomRunnable56880(Radio56880 activity, ScrollView view)
	{
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
