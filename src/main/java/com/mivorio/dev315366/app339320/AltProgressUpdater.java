package com.mivorio.dev315366.app339320;

/**
 * Updates the seek bar and time text from the service position and posts itself again a second
 * later while playing.
 */
final class AltProgressUpdater implements Runnable
{
	final Radio56920 radio;

	AltProgressUpdater(Radio56920 radio)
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
				// -1 means no position is known, so "0:00" is shown.
				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setCurrentTime(TimeFormatter.format(position));
				}

				// No position available, so reset the seekbar and show no time.
				else
				{
					radio.seekBar.setProgress(position);
					radio.setCurrentTime("0:00");
				}

				// Keep updating once a second while playing.
				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.tickRunnable, 1000L);
				}
			}
			else
			{

				// As above (without the seekbar)
				int position = radio.audioService.getPosition();
				if (position != -1)
				{
					radio.setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					radio.setCurrentTime("0:00");
				}

				if (radio.audioService.isPlaying())
				{
					// Posting through the time view needs that view to exist when there is no seek
					// bar.
					radio.timeCurrentView.postDelayed(radio.tickRunnable, 1000L);
				}
			}
		}
	}
}
