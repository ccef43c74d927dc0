package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each run flips the time view's visibility; the timer posts it again and again while paused, so
 * the time blinks.
 */
final class ProgressCallback56885 implements Runnable
{
	ProgressCallback56885(Radio56885 radio)
	{
		this.radio = radio;
	}

	public void run()
	{
		// Without the time view the flag is left unchanged.
		if (radio.currentTimeView != null)
		{
			// autoPlay holds the visibility for this run. Flipping it afterwards makes runs
			// alternate.
			radio.currentTimeView.setVisibility(radio.autoPlay ? View.VISIBLE : View.INVISIBLE);
			radio.autoPlay = !radio.autoPlay;
		}
	}

	private final Radio56885 radio;
}
