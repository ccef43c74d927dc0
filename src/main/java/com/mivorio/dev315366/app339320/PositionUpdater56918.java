package com.mivorio.dev315366.app339320;

/**
 * Moves the seek bar and the current-time text to the service's playback position, and posts itself
 * again each second while playing.
 */
final class PositionUpdater56918 implements Runnable {
    final Radio56918 radio;

    PositionUpdater56918(Radio56918 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Without the service nothing is updated and nothing is reposted, so the loop ends.
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 means the service has none, so the time shows "0:00".
            if (radio.seekBar != null) {
                // The seek bar gets the raw position, -1 included.
                radio.seekBar.setProgress(position);
            }
            radio.setTimeText(position != -1 ? Radio56918.formatTime(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.timeCurrent != null) {
                // Posted on the time view only while playing. Pausing, stopping or losing the view
                // ends the loop.
                radio.timeCurrent.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
