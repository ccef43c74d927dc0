/*
 * Refreshes the seek bar and time text from the service position. It reposts radio.refreshRunnable
 * one second later while playing, and returns at once if audioService is null.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateTaskAlt2 implements Runnable {

    final Radio56949 radio;

    ProgressUpdateTaskAlt2(Radio56949 radio) {
        this.radio = radio;
    }

    public void run() {
        if (radio.audioService == null)
            return;

        if (radio.seekBar != null) {
            int progress = radio.audioService.getPosition();

            // The value -1 shows as 0:00 rather than passing through TimeFormatter.
            if (progress != -1) {
                radio.seekBar.setProgress(progress);
                radio.setTimeText(TimeFormatter.format(progress));
            } else {
                radio.seekBar.setProgress(progress);
                radio.setTimeText("0:00");
            }

            // When playback is not playing, no repost happens, so the loop ends until something
            // posts it again.
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.refreshRunnable, 1 * 1000);
        } else {
            int progress = radio.audioService.getPosition();

            if (progress != -1)
                radio.setTimeText(TimeFormatter.format(progress));
            else
                radio.setTimeText("0:00");

            // Without a seek bar, timeCurrent carries the delayed repost.
            if (radio.audioService.isPlaying())
                radio.timeCurrent.postDelayed(radio.refreshRunnable, 1 * 1000);
        }
    }
}
