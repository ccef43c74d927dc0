package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info view; it is posted, so it runs after layout.
 */
final class ScrollRunnable56885 implements Runnable
{
	ScrollRunnable56885(Radio56885 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public void run()
	{
		// trackInfoScrollY is read when this runs, so a value set after posting still applies.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio56885 radio;
	private final ScrollView scrollView;
}
