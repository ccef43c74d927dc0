package com.mivorio.dev315366.app339320;

final class ToggleVisibilityRunnable2 implements Runnable
{
	final Radio56890 radio;

	ToggleVisibilityRunnable2(Radio56890 r)
	{
		radio = r;
	}

	/**
	 * Each run flips the time view between visible (0) and invisible (4), so it blinks.
	 */
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.trackInfoRequested)
				radio.currentTimeView.setVisibility(0);
			else
				radio.currentTimeView.setVisibility(4);
			radio.trackInfoRequested = !radio.trackInfoRequested;
		}
	}
}
