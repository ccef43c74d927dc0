package com.mivorio.dev315366.app339320;

/**
 * Shows the service's position in the seek bar and the elapsed time, and posts itself again each
 * second while playing. A position of -1 means there is none yet and shows 0:00.
 */
final class PositionUpdateRunnable56909 implements Runnable {
   PositionUpdateRunnable56909(Radio56909 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      // Without the service nothing is updated and nothing is reposted, so the loop ends here.
      if (radio.audioService != null) {
         int pos = radio.audioService.getPosition();
         if (radio.seekBar != null) {
            radio.seekBar.setProgress(pos);
         }
         radio.setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
         if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
            // Each run posts at most once. A pause or stop ends the loop until positionUpdater is
            // posted again.
            radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
         }
      }
   }

   private final Radio56909 radio;
}
