/*
 * Updates playback progress for Radio56916. Each run reads the service position into the seek bar
 * (when there is one) and the current-time label. It reposts radio.progressUpdater one second
 * later only while the service is still playing, so the loop ends by itself after a pause or stop.
 */
package com.mivorio.dev315366.app339320;

final class PlaylistProgressRunnable implements Runnable {
	final Radio56916 radio;

	PlaylistProgressRunnable(Radio56916 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int pos = radio.audioService.getPosition();
				// A position of -1 is shown as "0:00", while the seek bar is still given -1.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					Radio56916.showCurrentTime(radio, Radio56916.formatTime(pos));
				} else {
					radio.seekBar.setProgress(pos);
					Radio56916.showCurrentTime(radio, "0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
				}
			} else {
				int pos = radio.audioService.getPosition();
				if (pos != -1) {
					Radio56916.showCurrentTime(radio, Radio56916.formatTime(pos));
				} else {
					Radio56916.showCurrentTime(radio, "0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
				}
			}
		}
	}
}
