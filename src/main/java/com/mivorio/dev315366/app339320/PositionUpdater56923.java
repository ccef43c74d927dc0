/*
 * Moves Radio56923's seek bar and elapsed time to the service's position and, while playing, posts
 * radio.positionUpdater on currentTimeView a second later; nothing happens before the service is
 * bound.
 */
package com.mivorio.dev315366.app339320;

final class PositionUpdater56923 implements Runnable {
    private final Radio56923 radio;

    PositionUpdater56923(Radio56923 radio) {
        this.radio = radio;
    }

    public void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            // -1 means no position yet and shows 0:00.
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
