package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class AltBlinkRunnable implements Runnable
{
	final Radio56920 radio;

	AltBlinkRunnable(Radio56920 radio)
	{
		this.radio = radio;
	}

	/**
	 * Each run swaps the visibility and flips the flag, so repeated posting makes the time blink.
	 */
	public void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.ready)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.ready = !radio.ready;
		}
	}
}
