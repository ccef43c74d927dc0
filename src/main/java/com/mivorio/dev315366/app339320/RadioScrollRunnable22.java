/*
 * Scrolls the given ScrollView to the vertical offset held in trackInfoScrollY, read at run time
 * rather than at construction, with x always 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class RadioScrollRunnable22 implements Runnable
{
	RadioScrollRunnable22(Radio56884 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public void run()
	{
	    scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
	private final Radio56884 radio;
	private final ScrollView scrollView;
}
