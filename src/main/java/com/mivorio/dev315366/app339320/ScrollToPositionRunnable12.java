/*
 * Scrolls the given view to the radio screen's saved vertical offset scrollY, keeping the
 * horizontal offset at 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12 implements Runnable
{
	final Radio56907 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable12 (final Radio56907 radio, final ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run ()
	{
		scrollView.scrollTo (0, radio.scrollY);
	}
}
