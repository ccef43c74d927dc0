/*
 * Scrolls the given view to the radio's saved vertical offset trackInfoScrollY, with the
 * horizontal offset held at zero.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable
{
	final Radio56943 radio;
	final ScrollView scrollView;

	RadioScrollRunnable(Radio56943 r, ScrollView s)
	{
		radio = r;
		scrollView = s;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
