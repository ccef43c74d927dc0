/*
 * Refreshes Radio56919's seek bar and elapsed-time text from the audio service's position. While
 * playback continues, it reposts itself one second later on whichever view is present, forming a
 * one-second loop that ends once playback stops.
 */
package com.mivorio.dev315366.app339320;

final class PositionUpdater implements Runnable
{
	final Radio56919 radio;

	PositionUpdater(Radio56919 radio)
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
				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					Radio56919.updateTimeText(radio, Radio56919.formatTimeFromSeconds(position));
				}

				// No position available, so reset the seekbar and show no time.
				else
				{
					// Position -1 is handed to the seek bar unchanged, while the text shows 0:00.
					radio.seekBar.setProgress(position);
					Radio56919.updateTimeText(radio, "0:00");
				}

				// Keep updating once a second while playing.
				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				}
			}
			else
			{
				Radio56919.timeDisplayEnabled();

				// As above (without the seekbar)
				int position = radio.audioService.getPosition();
				if (position != -1)
				{
					Radio56919.updateTimeText(radio, Radio56919.formatTimeFromSeconds(position));
				}
				else
				{
					Radio56919.updateTimeText(radio, "0:00");
				}

				if (radio.audioService.isPlaying())
				{
					radio.timeCurrent.postDelayed(radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
