/*
 * Updates the Radio56874 screen's seek bar and elapsed time text from the playback service's
 * position.
 */
package com.mivorio.dev315366.app339320;

final class Radio2ProgressUpdater implements Runnable {
    final Radio56874 radio;

    Radio2ProgressUpdater(Radio56874 radio) {
        super();
        this.radio = radio;
    }

    /**
     * Shows the current position, then posts itself again every second for as long as the
     * service plays. Once it stops playing, this chain stops.
     */
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows "0:00", while the seek bar still receives -1.
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    // Each run posts at most one follow-up: through the seek bar when there is
                    // one, otherwise through currentTimeView.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
            else {
                // Without a seek bar, only the time text changes; currentTimeView then carries the
                // next post.
                int currentTime = this.radio.audioService.getPosition();
                if(currentTime != -1) {
                    this.radio.setTimeText(TimeFormatter.format(currentTime));
                }
                else {
                    this.radio.setTimeText("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
