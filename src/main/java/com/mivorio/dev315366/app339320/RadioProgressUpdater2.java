/*
 * Shows a Radio56888's playback position, on the seek bar when there is one and always as time
 * text. While the AudioService is playing, it reposts radio.progressUpdater one second later. With
 * no service it neither updates nor reschedules.
 */
package com.mivorio.dev315366.app339320;

final class RadioProgressUpdater2
    implements Runnable
{

    RadioProgressUpdater2(Radio56888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00", but -1 is still passed to setProgress.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // The next run is posted only while playing, so the one-second loop stops once
                // playback pauses or stops and must be posted again to resume.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // With no seek bar, Playlist.checkState runs before the position is read, and the
                // repeat is posted on timeCurrentView instead.
                Playlist.checkState();
                int position = radio.audioService.getPosition();
                if(position != -1)
                    radio.setTimeText(TimeFormatter.format(position));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    final Radio56888 radio;
}
