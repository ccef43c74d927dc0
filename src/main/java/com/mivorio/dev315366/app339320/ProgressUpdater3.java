package com.mivorio.dev315366.app339320;

/**
 * Moves the seek bar and elapsed time of Radio56924 to the service's playback position and
 * reschedules itself each second while playing.
 */
final class ProgressUpdater3 implements Runnable {
	private final Radio56924 radio;

	ProgressUpdater3(Radio56924 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.audioService != null) {
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null) {
				radio.seekBar.setProgress(position);
			}
			// A position of -1 means the service has none, so the time shows "0:00".
			radio.setElapsedText(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
				radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
			}
		}
	}
}
