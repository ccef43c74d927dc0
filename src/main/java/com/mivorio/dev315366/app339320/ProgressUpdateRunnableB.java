/*
 * Pushes the audio service's playback position to the Radio56876 UI. It posts
 * radio.progressUpdater again one second later while the service is still playing. Nothing happens
 * when audioService is null.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnableB
    implements Runnable
{

    ProgressUpdateRunnableB(Radio56876 radio56876)
    {
        radio = radio56876;
    }

    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar as is, but the time text shows
                // 0:00 instead of a formatted value.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio56876.showTimeText(radio, Radio56876.formatPosition(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio56876.showTimeText(radio, "0:00");
                }
                // The repost happens only while playing, so updates stop after pause or stop until
                // something posts the updater again.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar only the time text changes, and the repost goes through
                // timeCurrentView instead.
                Radio56876.showsElapsedTime();
                int j = radio.audioService.getCurrentPosition();
                if(j != -1)
                    Radio56876.showTimeText(radio, Radio56876.formatPosition(j));
                else
                    Radio56876.showTimeText(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
    }

    final Radio56876 radio;
}
