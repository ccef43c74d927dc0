/*
 * Refreshes the elapsed-time label, and the seek bar when one exists, from the audio service's
 * position. It queues radio.progressUpdater again after one second only while the service is
 * playing. Without a bound service it returns at once.
 */
package com.mivorio.dev315366.app339320;

final class Radio56931ProgressTask implements Runnable {
	final Radio56931 radio;

	Radio56931ProgressTask(Radio56931 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService == null)
			return;

		if (this.radio.seekBar != null) {
			int seconds = this.radio.audioService.getPositionSeconds();
			// Any position other than -1 is formatted by TimeFormatter, while -1 shows a fixed
			// "0:00".
			if (seconds != -1) {
				this.radio.seekBar.setProgress(seconds);
				this.radio.setElapsedTime(TimeFormatter.format(seconds));
			} else {
				this.radio.seekBar.setProgress(seconds);
				this.radio.setElapsedTime("0:00");
			}

			// Once playback stops, nothing is queued, so the updates end until something posts the
			// updater again.
			if (this.radio.audioService.isPlaying())
				this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
		} else {
			int seconds = this.radio.audioService.getPositionSeconds();
			if (seconds != -1)
				this.radio.setElapsedTime(TimeFormatter.format(seconds));
			else
				this.radio.setElapsedTime("0:00");

			if (this.radio.audioService.isPlaying())
				this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
		}
	}
}
