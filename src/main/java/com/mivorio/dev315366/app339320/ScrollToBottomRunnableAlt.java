/*
 * Moves the held ScrollView to x 0 and the Radio56881 screen's trackInfoScrollY offset.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToBottomRunnableAlt implements Runnable
{
	final Radio56881 activity;

	final ScrollView view;

	ScrollToBottomRunnableAlt(Radio56881 activity, ScrollView view)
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
