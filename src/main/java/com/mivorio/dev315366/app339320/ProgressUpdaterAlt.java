/*
 * A recurring progress tick for Radio56929. It reads the audio service's position and writes the
 * formatted elapsed time, and it sets seek bar progress when a seek bar exists. While playing it
 * reposts radio.progressUpdater 1000 ms later on the seek bar or time view, so the loop stops once
 * playback stops or the service is null.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdaterAlt implements Runnable
{
    final Radio56929 radio;

    ProgressUpdaterAlt(Radio56929 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar == null)
            {
                int i = radio.audioService.getCurrentPosition();
                // -1 from getCurrentPosition means no position, so the text reads 0:00.
                if (i != -1)
                    radio.setElapsedTime(TimeFormatter.format(i));
                else
                    radio.setElapsedTime("0:00");
                // Without a seek bar, timeCurrentView carries the repost and must not be null.
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                int j = radio.audioService.getCurrentPosition();
                if (j != -1)
                {
                    radio.seekBar.setProgress(j);
                    radio.setElapsedTime(TimeFormatter.format(j));
                } else
                {
                    // The seek bar clamps the -1 into its range.
                    radio.seekBar.setProgress(j);
                    radio.setElapsedTime("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
