/*
 * Updates the elapsed time text, and the seek bar if one exists, from the audio service position.
 * While playback continues it posts radio.positionUpdater again after 1000 ms. Once playback stops
 * the chain ends, so updates resume only if something posts it again.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateTask implements Runnable {
   final Radio56936 radio;

   ProgressUpdateTask(Radio56936 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         if(this.radio.seekBar != null) {
            int position = this.radio.audioService.getCurrentPosition();
            // A position of -1 shows as "0:00", but the seek bar still receives -1.
            if(position != -1) {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText(Radio56936.formatTime(position));
            } else {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            }
         } else {
            // Without a seek bar, timeCurrentView is the view the next run is posted to.
            Radio56936.isTimeDisplayEnabled();

            int position = this.radio.audioService.getCurrentPosition();
            if(position != -1) {
               this.radio.setTimeText(Radio56936.formatTime(position));
            } else {
               this.radio.setTimeText("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
            }
         }
      }

   }
}
