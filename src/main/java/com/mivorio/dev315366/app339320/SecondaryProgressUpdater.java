/*
 * Shows the service's position as elapsed time on a Radio56880 screen, and on the seek bar when
 * there is one. While the service is playing it reposts itself after 1000 ms, so one run keeps a
 * once-per-second loop alive until playback stops.
 */
package com.mivorio.dev315366.app339320;

final class SecondaryProgressUpdater
implements Runnable {
    final Radio56880 radio;

    SecondaryProgressUpdater(Radio56880 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00, yet the seek bar still receives -1 as its progress.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar, playback state is refreshed first and the loop is posted on
                // elapsedText instead.
                Radio56880.refreshPlaybackState();
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    this.radio.setElapsedText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.elapsedText.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
