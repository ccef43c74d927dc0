/*
 * Toggles currentTimeView on each run: when dirty is true the view is shown, otherwise it is
 * hidden, and then dirty flips, so successive runs alternate.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class RadioBlinkRunnable2 implements Runnable
{
	RadioBlinkRunnable2(Radio56884 radio)
	{
		this.radio = radio;
	}

	public void run()
	{		
	    if (radio.currentTimeView != null)
	    {
	      radio.currentTimeView.setVisibility(radio.dirty ? View.VISIBLE : View.INVISIBLE);
	      radio.dirty = !radio.dirty;
	   }
	}

	private final Radio56884 radio;
}
