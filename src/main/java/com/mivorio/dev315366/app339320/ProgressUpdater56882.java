/*
 * Shows the service's position in Radio56882's seek bar and time text and posts progressRunnable a
 * second later while playing; without a seek bar it first calls syncPlayerState and updates only
 * the text.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdater56882 implements Runnable
{
	final Radio56882 activity;

	ProgressUpdater56882(Radio56882 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int elapsed = activity.audioService.getCurrentPosition();
				if (elapsed != -1)
				{
					activity.seekBar.setProgress(elapsed);
					// For example 65000 passed to TimeFormatter.format gives "1:05".
					activity.setCurrentTime(TimeFormatter.format(elapsed));
				}
				else
				{
					// -1 means no position; the seek bar still receives it while the text reads
					// 0:00.
					activity.seekBar.setProgress(elapsed);
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}
			}
			else
			{
				Radio56882.syncPlayerState();
				int elapsed = activity.audioService.getCurrentPosition();
				if (elapsed != -1)
				{
					activity.setCurrentTime(TimeFormatter.format(elapsed));
				}
				else
				{
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying())
				{
					// The repeat goes on currentTimeView here, since there is no seek bar to post
					// on.
					activity.currentTimeView.postDelayed(activity.progressRunnable, 1000L);
				}
			}
		}
	}
}
