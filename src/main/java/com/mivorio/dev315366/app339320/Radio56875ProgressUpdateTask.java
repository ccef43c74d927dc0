/*
 * Shows the service position in the seek bar and the elapsed-time text, then posts
 * radio.positionUpdater again after 1000 ms while the service is playing. Playback stopping or no
 * service ends the cycle until it is posted again.
 */
package com.mivorio.dev315366.app339320;

final class Radio56875ProgressUpdateTask implements Runnable {
    final Radio56875 radio;

    Radio56875ProgressUpdateTask(Radio56875 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int pos = radio.audioService.getPosition();
                // A position of -1 shows "0:00", while the seek bar still receives -1.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setElapsedTime("0:00");
                }
                // Reposting only while playing means a pause or stop ends the one-second loop.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            } else {
                // Without a seek bar the time text carries the repost.
                final int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    radio.setElapsedTime("0:00");
                }
                // timeCurrentText must be non-null on this path, because it is used without a
                // check.
                if (radio.audioService.isPlaying())
                    radio.timeCurrentText.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
