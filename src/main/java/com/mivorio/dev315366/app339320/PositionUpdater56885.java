package com.mivorio.dev315366.app339320;

/**
 * Updates the seek bar and elapsed time and posts itself again every second while playing.
 */
final class PositionUpdater56885 implements Runnable
{
	PositionUpdater56885(Radio56885 radio)
	{
		this.radio = radio;
	}

	public void run()
	{
		// Without the service nothing is updated and nothing is reposted.
		if (radio.audioService == null)
			return;
		int position = radio.audioService.getPosition();
		if (radio.seekBar != null)
		{
			radio.seekBar.setProgress(position);
		}
		radio.setElapsedTime(position != -1 ? TimeFormatter.format(position) : "0:00");
		if (radio.audioService.isPlaying() && radio.currentTimeView != null)
		{
			// Reposted only while playing; once playback stops the loop ends until something posts
			// it again.
			radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
		}
	}

	private final Radio56885 radio;
}
