/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset saved in Radio56947's
 * trackInfoScrollY.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV22 implements Runnable
{
	final Radio56947 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnableV22(Radio56947 radio, ScrollView view)
	{
		this.radio = radio;
		scrollView = view;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
