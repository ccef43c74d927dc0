/*
 * The Radio56903 counterpart: it pushes the service's playback position into the seek bar and the
 * elapsed label. While playing, it reposts radio.progressRunnable with a one-second delay, so
 * ticking ends by itself when playback stops. With no service bound it returns at once.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdaterAlt56903 implements Runnable {
    final Radio56903 radio;

    ProgressUpdaterAlt56903(Radio56903 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.audioService == null) return;

        if (radio.seekBar != null) {
            int pos = radio.audioService.getPlaybackPosition();
            // When the service reports -1, the bar is still set to -1 and the label shows 0:00.
            if (pos != -1) {
                radio.seekBar.setProgress(pos);
                radio.updateElapsedLabel(Radio56903.formatTime(pos));
            } else {
                radio.seekBar.setProgress(pos);
                radio.updateElapsedLabel("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressRunnable, 1000);
            }
        } else {
            // If there is no seek bar, it resyncs state from the service first and posts the next
            // tick on currentTimeView.
            radio.syncServiceState();

            int position = radio.audioService.getPlaybackPosition();
            if (position != -1) {
                radio.updateElapsedLabel(Radio56903.formatTime(position));
            } else {
                radio.updateElapsedLabel("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
            }
        }
    }
}
