/*
 * A periodic progress tick for the player UI. It reads the audio service's position, writes the
 * formatted time, and also sets the seek bar's progress when a seek bar exists. While the service
 * is playing it reposts radio.progressRunnable after 1000 ms on whichever view is in use, so the
 * loop ends once playback stops or the service is gone.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdater5 implements Runnable
{
    final Radio56928 radio;

    ProgressUpdater5(Radio56928 radio)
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
                // A position of -1 is treated as unknown and shown as 0:00.
                if (i != -1)
                    radio.setTimeText(Radio56928.formatTime(i));
                else
                    radio.setTimeText("0:00");
                // Posting falls back to timeCurrentView when there is no seek bar, so that view
                // must be non-null here.
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
            } else
            {
                int j = radio.audioService.getCurrentPosition();
                if (j != -1)
                {
                    radio.seekBar.setProgress(j);
                    radio.setTimeText(Radio56928.formatTime(j));
                } else
                {
                    // -1 is passed straight to the seek bar, which clamps progress into its range.
                    radio.seekBar.setProgress(j);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }
}
