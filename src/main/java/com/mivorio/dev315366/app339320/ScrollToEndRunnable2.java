/*
 * Scrolls the given view to x 0 and Radio56889's trackInfoScrollY, which is read when the runnable
 * runs rather than when it is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable
{
	final ScrollView scrollView;
	final Radio56889 radio;

	ScrollToEndRunnable2(Radio56889 r, ScrollView scrollview)
	{
		radio = r;
		scrollView = scrollview;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
