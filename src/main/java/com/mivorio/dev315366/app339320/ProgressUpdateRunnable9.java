/*
 * Updates the seek bar and time text from the audio service's position, then reposts itself once a
 * second while the service is playing, so stopping or pausing ends the loop. Without a seek bar,
 * it refreshes the playlist state, updates only the text and posts on the time view.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable9 implements Runnable {

	final Radio56895 radio;

	ProgressUpdateRunnable9(Radio56895 paramRadio56895) {
		radio = paramRadio56895;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int progress = radio.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time, though the bar still
				// receives -1.
				if (progress != -1) {
					radio.seekBar.setProgress(progress);
					radio.setTimeText(TimeFormatter.format(progress));
				} else {
					radio.seekBar.setProgress(progress);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
				}
			} else {
				Playlist.refreshState();
				int progress = radio.audioService.getPosition();
				if (progress != -1) {
					radio.setTimeText(TimeFormatter.format(progress));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeView.postDelayed(radio.progressRunnable, 1000L);
				}
			}
		}
	}
}
