/*
 * Refreshes the seek bar and elapsed time from the playback service, then reposts itself through
 * radio.progressUpdater every second while playing.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable4 implements Runnable {
	final Radio56930 radio;

	ProgressUpdateRunnable4(Radio56930 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int currentPosition = radio.audioService.getPosition();
				// A position of -1 is still passed to the seek bar unchanged, but the elapsed time
				// shows 0:00.
				if (currentPosition != -1) {
					radio.seekBar.setProgress(currentPosition);
					radio.updateElapsed(TimeFormatter.format(currentPosition));
				} else {
					radio.seekBar.setProgress(currentPosition);
					radio.updateElapsed("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
				}
			} else {
				int currentPosition = radio.audioService.getPosition();
				if (currentPosition != -1) {
					radio.updateElapsed(TimeFormatter.format(currentPosition));
				} else {
					radio.updateElapsed("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
				}
			}
		}
	}
}
