package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

/**
 * Posted after layout so the track-info scroll offset (0 for a new lookup, the saved one after a
 * rotation) is applied once the view has a size.
 */
final class ScrollToTopRunnable56908 implements Runnable
{
	final Radio56908 radio;
	final ScrollView scrollView;

	ScrollToTopRunnable56908 (final Radio56908 radio, final ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run ()
	{
		// The offset is read when this runs. ScrollView clamps a value past its content to the
		// bottom.
		scrollView.scrollTo (0, radio.trackInfoScrollY);
	}
}
