/*
 * Updates the time label, and the seek bar if one is present, from the audio service's position in
 * seconds. It posts radio.progressRunnable again one second later only while playing. If there is
 * no bound service it does nothing.
 */
package com.mivorio.dev315366.app339320;

final class Radio56932ProgressTask implements Runnable {
	final Radio56932 radio;

	Radio56932ProgressTask(Radio56932 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService == null)
			return;

		if (this.radio.seekBar != null) {
			final int seconds = this.radio.audioService.getPositionSeconds();
			// Positions other than -1 go through TimeFormatter, and -1 is shown as "0:00".
			if (seconds != -1) {
				this.radio.seekBar.setProgress(seconds);
				this.radio.setTimeText(TimeFormatter.format(seconds));
			} else {
				this.radio.seekBar.setProgress(seconds);
				this.radio.setTimeText("0:00");
			}

			// When the service is not playing, no new post is made, so the updates stop.
			if (this.radio.audioService.isPlaying())
				this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
		} else {
			final int seconds = this.radio.audioService.getPositionSeconds();
			if (seconds != -1)
				this.radio.setTimeText(TimeFormatter.format(seconds));
			else
				this.radio.setTimeText("0:00");

			if (this.radio.audioService.isPlaying())
				this.radio.timeView.postDelayed(this.radio.progressRunnable, 1000L);
		}
	}
}
