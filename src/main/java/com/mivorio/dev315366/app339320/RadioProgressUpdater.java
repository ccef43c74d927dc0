/*
 * Pushes the audio service position into the seek bar and the current-time text. While the service
 * is playing, it posts the radio's positionUpdater again one second later, so updates stop once
 * playback does. If there is no service, it does nothing.
 */
package com.mivorio.dev315366.app339320;

final class RadioProgressUpdater implements Runnable
{
	final Radio56944 radio;

	RadioProgressUpdater(Radio56944 r)
	{
		radio = r;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();
				// A position of -1 shows 0:00, but the bar still receives -1.
				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText("0:00");
				}
	
				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			}
			else
			{
				// Without a seek bar only the text changes, and the next update is posted on the
				// current-time view.
				int position = radio.audioService.getPosition();
				if (position != -1)
				{
					radio.setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					radio.setCurrentTimeText("0:00");
				}
	
				if (radio.audioService.isPlaying())
				{
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
