/*
 * Refreshes a Radio56889's playback time, and its seek bar if present, from the AudioService
 * position. It reschedules radio.positionUpdater one second later only while the player is
 * playing. Nothing happens while audioService is null.
 */
package com.mivorio.dev315366.app339320;

final class RadioProgressUpdaterB
    implements Runnable
{

    RadioProgressUpdaterB(Radio56889 radio)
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
                // -1 means no position: the text reads "0:00" and the seek bar is given -1 as is.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Once the player stops playing, no further run is posted and the display freezes
                // at the last value.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // This branch calls Playlist.checkState first and uses timeCurrentView to post the
                // next run, since there is no seek bar.
                Playlist.checkState();
                int position = radio.audioService.getPosition();
                if(position != -1)
                    radio.setTimeText(TimeFormatter.format(position));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }

    final Radio56889 radio;
}
