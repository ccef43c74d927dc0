/*
 * Refreshes Radio56926's position display and reposts positionUpdater one second later while audio
 * is playing. The seek bar and time text are updated when a seek bar exists; otherwise only the
 * current-time text changes.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdaterB implements Runnable {
    final Radio56926 radio;

    ProgressUpdaterB(Radio56926 radio) {
        this.radio = radio;
    }

    public final void run() {
        // Without a bound audio service the update is skipped and nothing is reposted.
        if (radio.audioService == null)
            return;

        // Seek bar display:  shows seek bar and advances it
        if (radio.seekBar != null) {
            int progress = radio.audioService.getPosition();
            // -1 marks an unknown position; the text then falls back to "0:00".
            if (progress != -1) {
                radio.seekBar.setProgress(progress);
                radio.setCurrentTime(TimeFormatter.format(progress));
            } else {
                radio.seekBar.setProgress(progress);
                radio.setCurrentTime("0:00");
            }

            // The delayed post runs on the seek bar's handler and only while playing, so pausing
            // ends the ticking.
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        }

        // No seek bar:  shows only the current time
        else {
            Radio56926.showsCurrentTime();
            int progress = radio.audioService.getPosition();
            if (progress != -1) {
                radio.setCurrentTime(TimeFormatter.format(progress));
            } else {
                radio.setCurrentTime("0:00");
            }

            // The no-seek-bar case schedules through the current-time view instead.
            if (radio.audioService.isPlaying())
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
        }
    }

}
