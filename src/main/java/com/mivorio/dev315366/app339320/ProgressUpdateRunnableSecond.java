/*
 * Shows the player position in the second radio screen's time text and seek bar. While playing, it
 * reposts refreshRunnable after one second, so the display keeps updating until playback stops.
 * With no seek bar, playback state is synced first and the time view schedules the next tick;
 * nothing happens while audioService is null.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnableSecond implements Runnable {
    final Radio56900 radio;

    ProgressUpdateRunnableSecond(Radio56900 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is passed unchanged to the bar, while the text falls back to
                // 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio56900.setTimeText(radio, Radio56900.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio56900.setTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.refreshRunnable, 1000L);
            } else {
                Radio56900.syncPlaybackState();
                int position = radio.audioService.getPosition();
                if (position != -1)
                    Radio56900.setTimeText(radio, Radio56900.formatTime(position));
                else
                    Radio56900.setTimeText(radio, "0:00");
                // This branch needs timeCurrentView to be non-null whenever the player is playing,
                // since the next tick is posted on it.
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.refreshRunnable, 1000L);
            }
        }
    }
}
