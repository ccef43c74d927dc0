/*
 * Copies the audio service's position into the seek bar and the elapsed-time text. While playback
 * continues it reposts itself one second later, so the loop ends on its own once playback stops.
 */
package com.mivorio.dev315366.app339320;

/**
 *
 * Updater for playing item seek position
 *
 */
final class ProgressUpdateRunnable56935 implements Runnable
{
    final Radio56935 radio;

    ProgressUpdateRunnable56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();

                // A position of -1 shows as "0:00", while the seek bar still receives the raw
                // value.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.formatTime(i));
                } else {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar, only the time text is updated, and the repost goes through
                // timeCurrentView, which must then be non-null.
                int j = radio.audioService.getPosition();
                if (j != -1) {
                    radio.setTimeText(TimeFormatter.formatTime(j));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
