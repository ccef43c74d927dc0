/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset saved in Radio56946's
 * trackInfoScrollY.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9 implements Runnable
{
	final Radio56946 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable9(Radio56946 radio, ScrollView view)
	{
		this.radio = radio;
		scrollView = view;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
