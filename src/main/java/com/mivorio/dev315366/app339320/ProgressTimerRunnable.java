/*
 * Updates the seek bar and elapsed-time text from the playback position. While the service is
 * playing, it reposts owner.progressRefresh every 1000 ms, so updates stop once playback ends or
 * pauses. Nothing runs without a service.
 */
package com.mivorio.dev315366.app339320;

final class ProgressTimerRunnable implements Runnable {
    final Radio56939 owner;

    ProgressTimerRunnable(Radio56939 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
			if (owner.seekBar != null) {
                int elapsed = owner.audioService.getPosition();
                if (elapsed != -1) {
                    owner.seekBar.setProgress(elapsed);
                    owner.setTimeText(TimeFormatter.formatTime(elapsed));
                } else {
                    // A position of -1 still goes to the seek bar, but the text shows "0:00"
                    // instead of a formatted time.
                    owner.seekBar.setProgress(elapsed);
                    owner.setTimeText("0:00");
                }
                if (owner.audioService.isPlaying())
                    owner.seekBar.postDelayed(owner.progressRefresh, 1000);
            } else {
                int elapsed = owner.audioService.getPosition();
                if (elapsed != -1) {
                    owner.setTimeText(TimeFormatter.formatTime(elapsed));
                } else {
                    owner.setTimeText("0:00");
                }
                // Without a seek bar, the time view carries the delayed post instead.
                if (owner.audioService.isPlaying())
                    owner.timeCurrentView.postDelayed(owner.progressRefresh, 1000);
            }
        }
    }
}
