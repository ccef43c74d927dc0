/*
 * Makes the radio screen's current-time view blink by flipping its visibility each time it runs.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable16 implements Runnable
{
	final Radio56907 radio;

	BlinkRunnable16 (final Radio56907 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run ()
	{
		// With no time view there is nothing to toggle, and the flag also stays unchanged.
		if (radio.timeCurrent == null) return;

		if (radio.blinkVisible)
		{
			radio.timeCurrent.setVisibility (View.VISIBLE);
		}
		else
		{
			radio.timeCurrent.setVisibility (View.INVISIBLE);
		}

		// The flag flips after it is applied, so successive runs alternate between visible and
		// invisible.
		radio.blinkVisible = !radio.blinkVisible;
	}
}
