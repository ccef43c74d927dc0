/*
 * Scrolls the given view to x 0 and the vertical offset held in radio.trackInfoScrollY.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable
{
	final Radio56919 radio;
	final ScrollView scrollView;

	ScrollToEndRunnable(Radio56919 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
