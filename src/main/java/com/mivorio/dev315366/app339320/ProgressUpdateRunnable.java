/*
 * Updates a Radio56910's elapsed time from AudioService's position, and the seek bar too when one
 * exists. While the service keeps playing, it reposts radio.progressUpdater one second later,
 * forming a loop that ends once playback stops. A position of -1 shows "0:00". Nothing runs while
 * audioService is null.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable implements Runnable {
   ProgressUpdateRunnable(Radio56910 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      if (radio.audioService != null) {
         if (radio.seekBar != null) {
            int pos = radio.audioService.getPosition();
            if (pos != -1) {
               radio.seekBar.setProgress(pos);
               radio.setElapsedText(Radio56910.formatTime(pos));
            } else {
               radio.seekBar.setProgress(pos);
               radio.setElapsedText("0:00");
            }
            // Keep updating once a second while playing.
            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
         } else {
            // With no seek bar, the service state is refreshed first, and the repost goes through
            // currentTimeView instead.
            Radio56910.refreshServiceState();
            int pos = radio.audioService.getPosition();
            if (pos != -1) {
               radio.setElapsedText(Radio56910.formatTime(pos));
            } else {
               radio.setElapsedText("0:00");
            }
            if (radio.audioService.isPlaying()) {
               radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
         }
      }
   }

   private final Radio56910 radio;
}
