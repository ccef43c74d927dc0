/*
 * Updates Radio56925's playback position display once per run and reschedules itself every second
 * while the audio service is playing. With a seek bar it moves the bar and time text together;
 * otherwise it updates only the time text.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdater4 implements Runnable {
    final Radio56925 radio;

    ProgressUpdater4(Radio56925 radio) {
        this.radio = radio;
    }

    public final void run() {
        // Runs after the service disconnects do nothing and do not reschedule, which ends the
        // loop.
        if (radio.audioService == null)
            return;

        // Seek bar display:  shows seek bar and advances it
        if (radio.seekBar != null) {
            int progress = radio.audioService.getPosition();
            // A position of -1 means none is available, so the text shows "0:00" instead of a
            // formatted time.
            if (progress != -1) {
                radio.seekBar.setProgress(progress);
                radio.setTimeText(TimeFormatter.format(progress));
            } else {
                radio.seekBar.setProgress(progress);
                radio.setTimeText("0:00");
            }

            // Rescheduling happens only while playing, so pausing or stopping ends the one-second
            // updates until they are posted again.
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
        }

        // No seek bar:  shows only the current time
        else {
            Radio56925.showsTimeText();
            int progress = radio.audioService.getPosition();
            if (progress != -1) {
                radio.setTimeText(TimeFormatter.format(progress));
            } else {
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
        }
    }

}
