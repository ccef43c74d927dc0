/*
 * Updates Radio56947's seek bar and elapsed-time text from the audio service's position, showing
 * "0:00" when the position is -1. While the service is playing, it posts radio.timeUpdateRunnable
 * again 1000 ms later, using the seek bar, or the time view when there is no seek bar.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable5 implements Runnable
{
	final Radio56947 radio;

	ProgressUpdateRunnable5(Radio56947 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				final int position = radio.audioService.getPosition();
				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.timeUpdateRunnable, 1000L);
			}
			else
			{
				final int position = radio.audioService.getPosition();
				if (position != -1)
					radio.setTimeText(TimeFormatter.format(position));
				else
					radio.setTimeText("0:00");
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.timeUpdateRunnable, 1000L);
			}
		}
	}
}
