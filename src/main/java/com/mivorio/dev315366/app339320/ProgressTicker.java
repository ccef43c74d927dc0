/*
 * Refreshes the seek bar and elapsed-time text from the audio service's position. It posts
 * radio.progressUpdater again only while the service reports playing, so the loop ends by itself
 * once playback stops.
 */
package com.mivorio.dev315366.app339320;

final class ProgressTicker implements Runnable {
    final Radio56940 radio;
    ProgressTicker(Radio56940 radio) {
        this.radio = radio;
    }
    // Updates the elapsed time and reschedules itself every second while playing.
    @Override
    public void run() {
        // With no service there is no update and no reschedule.
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            final int pos = radio.audioService.getPosition();
            // A position of -1 shows 0:00 as text, while the seek bar still receives the value as
            // given.
            if (pos != -1) {
                radio.seekBar.setProgress(pos);
                radio.setElapsedText(TimeFormatter.format(pos));
            } else {
                radio.seekBar.setProgress(pos);
                radio.setElapsedText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                // The repost goes through whichever view is present, so the loop also runs without
                // a seek bar.
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        } else {
            final int pos = radio.audioService.getPosition();
            if (pos != -1) {
                radio.setElapsedText(TimeFormatter.format(pos));
            } else {
                radio.setElapsedText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                // currentTimeView is dereferenced here, so it must be non-null whenever seekBar is
                // null.
                radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
