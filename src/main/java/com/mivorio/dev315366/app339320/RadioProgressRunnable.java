/*
 * Shows the elapsed time from the audio service's position, and reposts radio.timeUpdater after
 * 1000 ms while the service reports playing. Once playback stops or pauses, no repost happens and
 * the updates end.
 */
package com.mivorio.dev315366.app339320;

final class RadioProgressRunnable implements Runnable
{
	RadioProgressRunnable(Radio56884 radio)
	{
		this.radio = radio;
	}

    public void run()
    {
    	if (radio.audioService != null)
	    {
	      if (radio.seekBar != null)
	      {
	        int position = radio.audioService.getPosition();
	        // A position of -1 is shown as 0:00 instead of being formatted.
	        if (position != -1)
	        {
	          radio.seekBar.setProgress(position);
	          radio.setElapsedTime(TimeFormatter.format(position));
	        }
	        else
	        {
	          radio.seekBar.setProgress(position);
	          radio.setElapsedTime("0:00");
	        }
	        if (radio.audioService.isPlaying())
	        {
	          radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
	        }
	      }
	      else
	      {
	    	// Without a seek bar, the repost goes through currentTimeView instead.
	    	Playlist.checkState();
	        int position = radio.audioService.getPosition();
	        if (position != -1)
	          radio.setElapsedTime(TimeFormatter.format(position));
	        else
	          radio.setElapsedTime("0:00");
	        if (radio.audioService.isPlaying())
	          radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
	      }
	   }
    }

    private final Radio56884 radio;
}
