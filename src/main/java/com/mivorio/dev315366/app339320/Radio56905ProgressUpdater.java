/*
 * Refreshes the elapsed time from the audio service position. The seek bar is updated too when one
 * exists, and otherwise only the time text changes. While playback continues, it posts
 * radio.timeUpdater again one second later.
 */
package com.mivorio.dev315366.app339320;

final class Radio56905ProgressUpdater implements Runnable
{

	final Radio56905 radio;
	
	Radio56905ProgressUpdater(Radio56905 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		if (radio.audioService == null)
		{
			return;
		}
		if (radio.seekBar != null)
		{
			int pos = radio.audioService.getPosition();
			// A position of -1 shows 0:00, while the seek bar still receives -1.
			if (pos != -1)
			{
				radio.seekBar.setProgress(pos);
				radio.setElapsedText(TimeFormatter.format(pos));
			}
			else
			{
				radio.seekBar.setProgress(pos);
				radio.setElapsedText("0:00");
			}
			// Once playback stops or pauses, nothing further is posted, so the update loop ends.
			if (radio.audioService.isPlaying())
			{
				radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
			}
		}
		else
		{
			int pos = radio.audioService.getPosition();
			if (pos != -1)
			{
				radio.setElapsedText(TimeFormatter.format(pos));
			}
			else
			{
				radio.setElapsedText("0:00");
			}
			if (radio.audioService.isPlaying())
			{
				radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
			}
		}
	}

}
