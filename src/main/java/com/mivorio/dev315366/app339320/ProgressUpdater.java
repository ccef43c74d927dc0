/*
 * Reads the playback position from the audio service and shows it on the seek bar, when one
 * exists, and as elapsed text. While playback continues it reposts radio.progressRunnable after
 * one second, so updates stop once the player stops.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdater implements Runnable {
	final Radio56911 radio;
	ProgressUpdater(Radio56911 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int pos = radio.audioService.getCurrentPosition();
				// A position of -1 means there is none: the bar still receives -1 and the label
				// shows 0:00.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setTimeCurrentText(TimeFormatter.formatTime(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setTimeCurrentText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
				}
			} else {
				// Without a seek bar, the repost goes through timeCurrentView, which must then be
				// non-null.
				int pos = radio.audioService.getCurrentPosition();
				if (pos != -1) {
					radio.setTimeCurrentText(TimeFormatter.formatTime(pos));
				} else {
					radio.setTimeCurrentText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
				}
			}
		}
	}
}
