/*
 * Scrolls the given view to Radio56905's saved trackInfoScrollY offset, restoring the vertical
 * position when run.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class Radio56905ScrollRunnable implements Runnable
{

	final Radio56905 radio;
	final ScrollView view;
	
	Radio56905ScrollRunnable(Radio56905 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}

}
