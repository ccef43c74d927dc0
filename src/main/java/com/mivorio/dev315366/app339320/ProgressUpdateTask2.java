package com.mivorio.dev315366.app339320;

/**
 * Updates the progress bar and position text once a second while playing; it stops rescheduling
 * itself as soon as playback stops.
 */
final class ProgressUpdateTask2 implements Runnable {
	final Radio56937 radio;

	ProgressUpdateTask2(Radio56937 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// If we have a progress bar bound, use that to show the track progress
				final int pos = radio.audioService.getPosition();
				// A position of -1 means unknown and is shown as 0:00.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setTimeText(TimeFormatter.formatTime(pos));
				} else {
					// The -1 is still passed to the progress bar as is.
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}

				// While the player is playing, reschedule this task in 1 second
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				// Without a progress bar only the position text is updated
				final int pos = radio.audioService.getPosition();
				if (pos != -1) {
					radio.setTimeText(TimeFormatter.formatTime(pos));
				} else {
					radio.setTimeText("0:00");
				}
				// While the player is playing, reschedule this task in 1 second
				if (radio.audioService.isPlaying()) {
					// Here positionView carries the reschedule, so it must be non-null whenever
					// there is no progress bar.
					radio.timeCurrent.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
