package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each run flips the time view's visibility, so the timer that runs it makes the time blink.
 */
final class TrackInfoLoaderCallback implements Runnable
{
	TrackInfoLoaderCallback(Radio56883 radio)
	{
		this.radio = radio;
	}

	public void run()
	{
	    if (radio.timeCurrentView != null)
	    {
	      // The flag is read before it is flipped. True shows the view on this run and false hides
	      // it.
	      radio.timeCurrentView.setVisibility(radio.pendingNowPlayingRefresh ? View.VISIBLE : View.INVISIBLE);
	      radio.pendingNowPlayingRefresh = !radio.pendingNowPlayingRefresh;
	    }
	}

	private final Radio56883 radio;
}
