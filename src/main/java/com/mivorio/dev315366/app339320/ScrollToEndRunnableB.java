/*
 * Scrolls the given view to x 0 and Radio56890's trackInfoScrollY, which is read at run time
 * rather than at construction.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToEndRunnableB implements Runnable
{
	final ScrollView scrollView;
	final Radio56890 radio;

	ScrollToEndRunnableB(Radio56890 r, ScrollView scrollview)
	{
		radio = r;
		scrollView = scrollview;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
