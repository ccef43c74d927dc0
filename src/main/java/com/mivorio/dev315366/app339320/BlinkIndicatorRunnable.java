/*
 * Each run shows or hides Radio56947's current-time view according to radio.shuffleEnabled and
 * then inverts that flag, so repeated runs alternate visibility; while the view is null the flag
 * stays unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable
{
	final Radio56947 radio;

	BlinkIndicatorRunnable(Radio56947 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.shuffleEnabled)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.shuffleEnabled = !radio.shuffleEnabled;
		}
	}
}
