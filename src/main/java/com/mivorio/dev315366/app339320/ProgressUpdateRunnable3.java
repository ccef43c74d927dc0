/*
 * Shows the audio service's playback position on the seek bar and the elapsed text, or on the text
 * alone when there is no seek bar, and posts radio.positionUpdater again one second later while
 * audio is playing.
 */
package com.mivorio.dev315366.app339320;

/**
 * Used to refresh the playback position every second while audio is playing
 *
 */
final class ProgressUpdateRunnable3 implements Runnable {
    final Radio56927 radio;

    ProgressUpdateRunnable3(Radio56927 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int index = radio.audioService.getPosition();
                // A position of -1 is still handed to the seek bar but shown as 0:00 rather than
                // formatted.
                if (index != -1) {
                    radio.seekBar.setProgress(index);
                    radio.setElapsedText(TimeFormatter.format(index));
                } else {
                    radio.seekBar.setProgress(index);
                    radio.setElapsedText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Rescheduling ends once playback stops, so the updater has to be posted again
                    // when play resumes.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                int index = radio.audioService.getPosition();
                if (index != -1) {
                    radio.setElapsedText(TimeFormatter.format(index));
                } else {
                    radio.setElapsedText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Posted on elapsedText here, which must not be null whenever the seek bar is.
                    radio.elapsedText.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }

} // ProgressUpdateRunnable3
