/*
 * Reads the playback position from the audio service and shows it on the seek bar, when one
 * exists, and as elapsed text. While playing, it reposts radio.progressRunnable after one second.
 */
package com.mivorio.dev315366.app339320;

final class Radio56912ProgressUpdater implements Runnable {
	final Radio56912 radio;

	Radio56912ProgressUpdater(Radio56912 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// With no service there is no update and no repost, so the ticking ends.
		if (radio.audioService == null) return;
		if (radio.seekBar != null) {
			int pos = radio.audioService.getCurrentPosition();
			// A position of -1 means there is none; the bar still receives it and the label falls
			// back to 0:00.
			if (pos != -1) {
				radio.seekBar.setProgress(pos);
				radio.setElapsedTime(TimeFormatter.formatTime(pos));
			} else {
				radio.seekBar.setProgress(pos);
				radio.setElapsedTime("0:00");
			}
			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
			}
		} else {
			int pos = radio.audioService.getCurrentPosition();
			if (pos != -1) {
				radio.setElapsedTime(TimeFormatter.formatTime(pos));
			} else {
				radio.setElapsedTime("0:00");
			}
			if (radio.audioService.isPlaying()) {
				radio.currentTimeText.postDelayed(radio.progressRunnable, 1000L);
			}
		}
	}
}
