package com.mivorio.dev315366.app339320;

/**
 * Refreshes playback position every second while playing and stops rescheduling itself once
 * playback stops.
 */
final class ProgressUpdateTaskAlt implements Runnable {
	final Radio56938 radio;

	ProgressUpdateTaskAlt(Radio56938 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// If we have a progress bar bound, use that to show the track progress
				final int pos = radio.audioService.getPosition();
				// -1 means the position is unknown and is shown as 0:00.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setTimeText(TimeFormatter.formatTime(pos));
				} else {
					// The progress bar still receives -1 unchanged.
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}

				// While the player is playing, reschedule this task in 1 second
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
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
					// Requires positionView to be set whenever no progress bar exists.
					radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
				}
			}
		}
	}
}
