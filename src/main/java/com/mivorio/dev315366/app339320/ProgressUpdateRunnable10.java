/*
 * Refreshes the elapsed-time display from audioService.getPosition(). With a seek bar, it also
 * moves the bar. While the service is playing, it posts radio.progressUpdater again after 1000 ms.
 * Rescheduling stops on the first run that finds playback stopped, and nothing happens while
 * audioService is null.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable10 implements Runnable {
    final Radio56896 radio;

    ProgressUpdateRunnable10(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int pos = this.radio.audioService.getPosition();
                // -1 is treated as having no position: the text shows "0:00", while the seek bar
                // still receives -1.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    // Example: a position value is turned into text by TimeFormatter.format before
                    // it reaches setElapsedTime.
                    this.radio.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setElapsedTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // With a seek bar, the repost goes through the seek bar's handler.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, Playlist state is refreshed on every tick before the
                // position is read.
                Playlist.refreshState();
                int pos = this.radio.audioService.getPosition();
                if (pos != -1) {
                    this.radio.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    this.radio.setElapsedTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // This path posts through elapsedTimeView, so that view must be non-null when
                    // there is no seek bar.
                    this.radio.elapsedTimeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
