/*
 * Shows the service's playback position as elapsed time, and on the seek bar when there is one.
 * While the service is playing it reposts itself after 1000 ms, so a single run keeps a
 * once-per-second loop going until playback stops.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdater9
implements Runnable {
    final Radio56879 radio;

    ProgressUpdater9(Radio56879 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00, yet the seek bar still gets -1 as its progress.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, playback state is refreshed first and the loop is posted on
                // timeCurrentView instead.
                Radio56879.refreshPlaybackState();
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    this.radio.setElapsedText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
