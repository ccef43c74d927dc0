/*
 * Scrolls the view to the activity's trackInfoScrollY, reading the field when run rather than when
 * the runnable is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToBottomRunnable56882 implements Runnable
{
	final Radio56882 activity;

	final ScrollView view;

	ScrollToBottomRunnable56882(Radio56882 activity, ScrollView view)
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
