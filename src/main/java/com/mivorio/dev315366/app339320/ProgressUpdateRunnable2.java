/*
 * Updates Radio56922's seek bar and time text from the player position. While the player is
 * playing it posts positionUpdater again one second later, so the updates stop once playback
 * stops. Without a seek bar only the text changes, and the repost goes through timeCurrentView.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable2 implements Runnable {
    private final Radio56922 radio;

    ProgressUpdateRunnable2(Radio56922 radio) {
        this.radio = radio;
    }

    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int current = radio.audioService.getPosition();
                // A position of -1 shows "0:00", while the seek bar still receives -1.
                if (current != -1) {
                    radio.seekBar.setProgress(current);
                    radio.setTimeText(TimeFormatter.format(current));
                } else {
                    radio.seekBar.setProgress(current);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                int current = radio.audioService.getPosition();
                if (current != -1) {
                    radio.setTimeText(TimeFormatter.format(current));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
