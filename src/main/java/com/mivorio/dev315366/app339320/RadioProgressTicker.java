/*
 * Refreshes the seek bar and current-time text from the audio service's position. It posts
 * radio.positionUpdater again only while the service reports playing, so the loop ends by itself
 * once playback stops.
 */
package com.mivorio.dev315366.app339320;

final class RadioProgressTicker implements Runnable {
    final Radio56941 radio;
    RadioProgressTicker(Radio56941 radio) {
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
                radio.setCurrentTime(TimeFormatter.format(pos));
            } else {
                radio.seekBar.setProgress(pos);
                radio.setCurrentTime("0:00");
            }

            if (radio.audioService.isPlaying()) {
                // The repost goes through whichever view is present, so the loop also runs without
                // a seek bar.
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
        } else {
            final int pos = radio.audioService.getPosition();
            if (pos != -1) {
                radio.setCurrentTime(TimeFormatter.format(pos));
            } else {
                radio.setCurrentTime("0:00");
            }

            if (radio.audioService.isPlaying()) {
                // timeView is dereferenced here, so it must be non-null whenever seekBar is null.
                radio.timeView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
