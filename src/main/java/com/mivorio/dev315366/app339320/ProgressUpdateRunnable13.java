/*
 * Updates the seek bar and current-time label from the player's position, then re-posts
 * radio.refreshRunnable one second later while playback continues. Once playback stops, no further
 * run is scheduled.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable13 implements Runnable
{
	final Radio56907 radio;

	ProgressUpdateRunnable13 (final Radio56907 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run ()
	{

		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				final int position = radio.audioService.getPosition ();
				// A position of -1 shows 0:00 as the time, but -1 still goes to the seek bar.
				if (position != -1)
				{
					radio.seekBar.setProgress (position);
					radio.setCurrentTime (TimeFormatter.format (position));
				}
				else
				{
					radio.seekBar.setProgress (position);
					radio.setCurrentTime ("0:00");
				}

				if (radio.audioService.isPlaying ()) radio.seekBar.postDelayed (radio.refreshRunnable, 1000);
			}
			else
			{
				// With no seek bar only the time label is updated.
				final int position = radio.audioService.getPosition ();

				if (position != -1)
				{
					radio.setCurrentTime (TimeFormatter.format (position));
				}
				else
				{
					radio.setCurrentTime ("0:00");
				}

				// Without a seek bar, the next tick is posted on the timeCurrent view instead.
				if (radio.audioService.isPlaying ()) radio.timeCurrent.postDelayed (radio.refreshRunnable, 1000);
			}
		}
	}
}
