package com.mivorio.dev315366.app339320;

/**
 * Updates the seek bar and elapsed time, and posts itself again every second while playing.
 */
final class TimeUpdateRunnable56883 implements Runnable
{
	TimeUpdateRunnable56883(Radio56883 radio)
	{
		this.radio = radio;
	}

	public void run()
	{
	    // With no service, nothing is updated and nothing is reposted, so the loop stops.
	    if (radio.audioService == null)
	    	return;
	    int position = radio.audioService.getPosition();
	    if (radio.seekBar != null)
	    {
	      // -1 means there is no position: the seek bar still receives it, the time shows "0:00".
	      radio.seekBar.setProgress(position);
	    }
	    radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
	    // Reposting only while playing ends the one-second loop on pause or stop.
	    if (radio.audioService.isPlaying())
	    {
	      // Without a seek bar, timeCurrentView carries the repost and must not be null.
	      if (radio.seekBar != null)
	        radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
	      else
	        radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
	    }
	}

	private final Radio56883 radio;
}
