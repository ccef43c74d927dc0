package com.mivorio.dev315366.app339320;

import android.view.View;

final class ToggleVisibilityRunnable2 implements Runnable
{
	final Radio56890 radio;

	ToggleVisibilityRunnable2(Radio56890 r)
	{
		radio = r;
	}

	/**
	 * Each run flips the time view between visible and invisible, so it blinks.
	 */
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.trackInfoRequested)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.trackInfoRequested = !radio.trackInfoRequested;
		}
	}
}
