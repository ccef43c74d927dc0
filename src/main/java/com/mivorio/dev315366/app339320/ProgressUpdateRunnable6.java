/*
 * Copies the audio service's position into the seek bar and time text, then reposts itself on a
 * view one second later while the service is playing, which keeps the display ticking.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable6 implements Runnable {

   final Radio56878 radio;


   ProgressUpdateRunnable6(Radio56878 radio) {
	  this.radio = radio;
   }


   @Override
   public final void run() {
	  if(this.radio.audioService != null) {
		 if(this.radio.seekBar != null) {
			int position = this.radio.audioService.getPosition();
			// A position of -1 shows 0:00 instead of a formatted time.
			if(position != -1) {
			   this.radio.seekBar.setProgress(position);
			   Radio56878 target = this.radio;
			   String timeText = TimeFormatter.format(position);
			   target.setTimeText(timeText);
			} else {
			   this.radio.seekBar.setProgress(position);
			   Radio56878 target = this.radio;
			   target.setTimeText("0:00");
			}

			if(this.radio.audioService.isPlaying()) {
			   // Reposted only while playing, so a pause or stop ends the loop until something
			   // posts positionUpdater again.
			   this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
			}
		 } else {
			int position = this.radio.audioService.getPosition();
			if(position != -1) {
			   Radio56878 target = this.radio;
			   String timeText = TimeFormatter.format(position);
			   target.setTimeText(timeText);
			} else {
			   Radio56878 target = this.radio;
			   target.setTimeText("0:00");
			}

			if(this.radio.audioService.isPlaying()) {
			   this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
			}
		 }
	  }

   }
}
