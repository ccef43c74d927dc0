/*
 * Blinks Radio56919's elapsed-time view. Each run shows or hides it according to pendingUpdate and
 * then flips the flag, so repeated runs alternate visibility.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class TimerCallback implements Runnable
{
	final Radio56919 radio;

	TimerCallback(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void run()
	{
		if (radio.timeCurrent != null)
		{
			if (radio.pendingUpdate)
			{
				radio.timeCurrent.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			}

			radio.pendingUpdate = !radio.pendingUpdate;
		}
	}
}
