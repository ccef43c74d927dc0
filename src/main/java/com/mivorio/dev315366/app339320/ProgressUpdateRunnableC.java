/*
 * Updates the Radio56877 seek bar and time text from the audio service's position, formatted by
 * TimeFormatter. It reposts playbackUiUpdater after 1000 ms while playback continues. A null
 * audioService skips everything.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnableC
    implements Runnable
{

    ProgressUpdateRunnableC(Radio56877 radio56877)
    {
        radio = radio56877;
    }

    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getCurrentPosition();
                // -1 still reaches setProgress, but the text falls back to 0:00.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime("0:00");
                }
                // Rescheduling depends on isPlaying, so a paused or stopped player ends the
                // one-second cycle.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.playbackUiUpdater, 1000L);
            } else
            {
                // With no seek bar the same position logic drives only the time text, and
                // timeCurrentView carries the repost.
                int j = radio.audioService.getCurrentPosition();
                if(j != -1)
                    radio.setCurrentTime(TimeFormatter.format(j));
                else
                    radio.setCurrentTime("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.playbackUiUpdater, 1000L);
            }
    }

    final Radio56877 radio;
}
