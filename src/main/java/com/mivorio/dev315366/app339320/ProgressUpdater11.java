/*
 * Refreshes the playback position on a Radio56904 screen and reposts radio.positionUpdater every
 * 1000 ms while the service is playing. With a seek bar, it moves the bar and the elapsed-time
 * text. Without one, it refreshes now-playing and the time text only. Nothing runs while no
 * service is set, and the chain ends once playback stops.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdater11 implements Runnable {
    final Radio56904 radio;

    ProgressUpdater11(final Radio56904 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }

                // Update every second
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                radio.updateNowPlaying();
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }

                // Update every second
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
