/*
 * Each run applies the shared timeBlinkVisible flag of Radio56906 to its time view and then
 * inverts the flag, so repeated runs make the view blink.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class Radio56906BlinkTask implements Runnable
{

	final Radio56906 radio;
	
	Radio56906BlinkTask(Radio56906 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		// Before the view exists there is nothing to blink, and the flag is left unchanged.
		if (radio.timeCurrentView == null)
		{
			return;
		}
		if (radio.timeBlinkVisible)
		{
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
		else
		{
			radio.timeCurrentView.setVisibility(View.INVISIBLE);
		}
		// Toggle so the next run shows the opposite state
		radio.timeBlinkVisible = !radio.timeBlinkVisible ? true : false;
	}
}
