/*
 * Updates the seek bar and time label from the playback position. While the service is playing, it
 * reposts radio.progressUpdater to run again after one second. It does nothing while audioService
 * is null.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateTask3 implements Runnable {

    final Radio56948 radio;

    ProgressUpdateTask3(Radio56948 radio) {
        this.radio = radio;
    }

    public void run() {
        if (radio.audioService == null)
            return;

        if (radio.seekBar != null) {
            int progress = radio.audioService.getPosition();

            // A position of -1 is shown as 0:00 instead of being formatted.
            if (progress != -1) {
                radio.seekBar.setProgress(progress);
                radio.setCurrentTimeText(TimeFormatter.format(progress));
            } else {
                radio.seekBar.setProgress(progress);
                radio.setCurrentTimeText("0:00");
            }

            // Rescheduling stops as soon as playback stops, so updates resume only after a new
            // post.
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.progressUpdater, 1 * 1000);
        } else {
            int progress = radio.audioService.getPosition();

            if (progress != -1)
                radio.setCurrentTimeText(TimeFormatter.format(progress));
            else
                radio.setCurrentTimeText("0:00");

            // With no seek bar, currentTimeView is used to post the repeat.
            if (radio.audioService.isPlaying())
                radio.currentTimeView.postDelayed(radio.progressUpdater, 1 * 1000);
        }
    }
}
