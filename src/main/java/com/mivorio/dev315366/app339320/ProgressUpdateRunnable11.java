/*
 * Refreshes the current-time text, and the seek bar if there is one, from the player position.
 * While the player is playing, it reposts itself after one second, so the display ticks until
 * playback stops or the service is gone. Without a seek bar, playlist state is refreshed first and
 * the time view does the posting.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable11 implements Runnable {
    final Radio56899 radio;

    ProgressUpdateRunnable11(Radio56899 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // -1 means no position: the bar still receives -1, but the text shows 0:00 instead
                // of a formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeCurrent("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000L);
            } else {
                Playlist.refreshState();
                int position = radio.audioService.getPosition();
                if (position != -1)
                    radio.setTimeCurrent(TimeFormatter.format(position));
                else
                    radio.setTimeCurrent("0:00");
                // When playing, timeCurrentView is dereferenced to post the next tick, so it must
                // not be null in this branch.
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.updateTimeRunnable, 1000L);
            }
        }
    }
}
