/*
 * Updates Radio56890's elapsed time, and its seek bar when it has one, from the player position.
 * While playing, it reposts radio.positionUpdater one second later, so the display keeps ticking
 * until playback stops.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable7 implements Runnable
{
	final Radio56890 radio;

	ProgressUpdateRunnable7(Radio56890 r)
	{
		radio = r;
	}

	public final void run()
	{
		if (radio.audioService == null) return;
		if (radio.seekBar != null)
		{
			int i = radio.audioService.getPosition();
			// A position of -1 shows 0:00, but the seek bar is still set to -1.
			if (i != -1)
			{
				radio.seekBar.setProgress(i);
				radio.setCurrentTime(TimeFormatter.format(i));
			} else
			{
				radio.seekBar.setProgress(i);
				radio.setCurrentTime("0:00");
			}
			if (radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
		} else
		{
			// The branch without a seek bar also refreshes playlist state before reading the
			// position.
			Playlist.refreshState();
			int j = radio.audioService.getPosition();
			if (j != -1)
				radio.setCurrentTime(TimeFormatter.format(j));
			else
				radio.setCurrentTime("0:00");
			if (radio.audioService.isPlaying())
				radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
		}
	}
}
