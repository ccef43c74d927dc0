package com.mivorio.dev315366.app339320;

/**
 * Shows the playback position on the seek bar and as elapsed time, and runs again a second later
 * while playing.
 */
final class PositionRunnable implements Runnable {
	final Radio56917 radio;

	PositionRunnable(Radio56917 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService == null) {
			return;
		}
		int pos = radio.audioService.getPosition();
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(pos);
		}
		// On -1 the seek bar still receives -1 while the text reads 0:00.
		radio.setTimeText(pos != -1 ? TimeFormatter.formatTime(pos) : "0:00");
		if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
			// The task is reposted only while playing, so a pause or stop ends the one-second loop
			// until something posts it again.
			radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
		}
	}
}
