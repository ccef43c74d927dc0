/*
 * Each run shows the current-time view when trackInfoReady is set and hides it otherwise, then
 * inverts the flag. If the view is null, nothing happens.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class RadioBlinkRunnable implements Runnable
{
	final Radio56944 radio;

	RadioBlinkRunnable(Radio56944 r)
	{
		radio = r;
	}

	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.trackInfoReady)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.trackInfoReady = radio.trackInfoReady ? false : true;
		}
	}
}
