/*
 * Shows the current playback position of a Radio56934 and re-posts positionUpdater every 1000 ms
 * for as long as the service reports playing. It uses the seek bar when present and the time text
 * only otherwise.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdaterV2 implements Runnable {
   final Radio56934 radio;

   ProgressUpdaterV2(final Radio56934 radi) {
      radio = radi;
   }

   @Override
   public final void run() {
      if (radio.audioService != null) {
         if (radio.seekBar != null) {
            // Update the seek bar and the time text
            int position = radio.audioService.getPosition();

            // For -1 the text reads "0:00" and the seek bar is given -1 unchanged.
            if (position != -1) {
               radio.seekBar.setProgress(position);
               radio.setCurrentTime(TimeFormatter.format(position));
            } else {
               radio.seekBar.setProgress(position);
               radio.setCurrentTime("0:00");
            }

            // Once playback pauses or stops, no further run is queued until something posts
            // positionUpdater again.
            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            }
         } else {
            // No seek bar: refresh the time text only
            int position = radio.audioService.getPosition();

            if (position != -1) {
               radio.setCurrentTime(TimeFormatter.format(position));
            } else {
               radio.setCurrentTime("0:00");
            }

            if (radio.audioService.isPlaying()) {
               // Without a seek bar the repost goes through currentTimeView, so that view must be
               // non-null here.
               radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
            }
         }
      }
   }
}
