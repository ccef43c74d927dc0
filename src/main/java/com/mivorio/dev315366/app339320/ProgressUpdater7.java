package com.mivorio.dev315366.app339320;

/**
 * Updates Radio56942's position display and re-posts itself every second while the service is
 * playing. The seek bar, when present, both shows the position and carries the next post;
 * otherwise the time view does.
 */
final class ProgressUpdater7 implements Runnable
{
    final Radio56942    radio;

    ProgressUpdater7(Radio56942 r)
    {
        radio = r;
    }

    @Override
    public final void run()
    {
        // With no service, nothing is updated and nothing is re-posted, so the cycle ends.
        if (radio.audioService == null)
        {
            return;
        }
        if (radio.seekBar != null)
        {
            int j = radio.audioService.getPosition();
            // A position of -1 sets the text to 0:00, while the seek bar still receives -1.
            if (j != -1)
            {
                radio.seekBar.setProgress(j);
                radio.setTimeText(TimeFormatter.format(j));
            } else
            {
                radio.seekBar.setProgress(j);
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
            {
                // This reschedules through the screen's positionUpdater field after 1000 ms. When
                // playback is not active, no post is made and updates stop until something posts
                // the runnable again.
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
        } else
        {
            int i = radio.audioService.getPosition();
            if (i != -1)
            {
                radio.setTimeText(TimeFormatter.format(i));
            } else
            {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
            {
                // This is the same one-second cycle, scheduled on the time view because there is
                // no seek bar.
                radio.timeView.postDelayed(radio.positionUpdater, 1000L);
                return;
            }
        }
    }
}
