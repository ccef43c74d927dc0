/*
 * Scrolls the given view to Radio56906's saved trackInfoScrollY offset, restoring the vertical
 * position whenever it runs.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class Radio56906ScrollRunnable implements Runnable
{
	final Radio56906 radio;
	final ScrollView view;
	
	Radio56906ScrollRunnable(Radio56906 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public void run()
	{
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}

}
