package com.mivorio.dev315366.app339320;

/**
 * Updates the seek bar and elapsed time and posts itself again every second while playing.
 */
final class TimeUpdateRunnable56886 implements Runnable {
   final Radio56886 radio;

   TimeUpdateRunnable56886(Radio56886 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      // With no service, there is no update and no repost.
      if (radio.audioService == null) {
         return;
      }
      int position = radio.audioService.getPosition();
      if (radio.seekBar != null) {
         radio.seekBar.setProgress(position);
      }
      radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
      // Without timeView, the loop is not reposted even while playing, so updates stop after this
      // run.
      if (radio.audioService.isPlaying() && radio.timeView != null) {
         radio.timeView.postDelayed(radio.timeUpdater, 1000L);
      }
   }
}
