package com.mivorio.dev315366.app339320;

/**
 * Refreshes Radio56943's seek bar and current-time text from the service position and, while
 * playing, posts positionRunnable again after one second. Without a seek bar, it updates only the
 * current-time view and schedules on it.
 */
final class ProgressUpdaterTwo implements Runnable
{
    final Radio56943    radio;

    ProgressUpdaterTwo(Radio56943 r)
    {
        radio = r;
    }

    @Override
    public final void run()
    {
        // A missing service ends the update loop, because nothing is posted.
        if (radio.audioService == null)
        {
            return;
        }
        if (radio.seekBar != null)
        {
            int j = radio.audioService.getPosition();
            // For -1 the text reads 0:00 and the seek bar is given -1. Any other value is
            // formatted by TimeFormatter.
            if (j != -1)
            {
                radio.seekBar.setProgress(j);
                radio.setCurrentTimeText(TimeFormatter.format(j));
            } else
            {
                radio.seekBar.setProgress(j);
                radio.setCurrentTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
            {
                // The next tick is posted only while playing. Once paused or stopped, the position
                // stays where it was last drawn.
                radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
            }
        } else
        {
            int i = radio.audioService.getPosition();
            if (i != -1)
            {
                radio.setCurrentTimeText(TimeFormatter.format(i));
            } else
            {
                radio.setCurrentTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
            {
                // The fallback scheduling uses currentTimeView when the seek bar is absent.
                radio.currentTimeView.postDelayed(radio.positionRunnable, 1000L);
                return;
            }
        }
    }
}
