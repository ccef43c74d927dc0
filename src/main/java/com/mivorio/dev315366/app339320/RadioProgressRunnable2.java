/*
 * Reads the playback position from the audio service, shows it in the seek bar and time text, and
 * posts radio.positionUpdater again after 1000 ms while the service reports playing. Nothing runs
 * until audioService is set.
 */
package com.mivorio.dev315366.app339320;

final class RadioProgressRunnable2 implements Runnable {
   final Radio56887 radio;

   RadioProgressRunnable2(Radio56887 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (radio.audioService != null) {
         int position;
         if (radio.seekBar != null) {
            position = radio.audioService.getPosition();
            // A position of -1 shows 0:00 instead of a formatted time, while the seek bar still
            // receives the raw value.
            if (position != -1) {
               radio.seekBar.setProgress(position);
               Radio56887.setTimeTextFor(radio, Radio56887.formatTime(position));
            } else {
               radio.seekBar.setProgress(position);
               Radio56887.setTimeTextFor(radio, "0:00");
            }

            // When playback is no longer playing, for example when paused, no repost happens, so
            // the display stays still until the updater is posted again.
            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
         } else {
            // Without a seek bar only the time text changes. The repost goes through
            // timeCurrentView, so that view must exist whenever playback is running on this path.
            Radio56887.isSeekEnabled();
            position = radio.audioService.getPosition();
            if (position != -1) {
               Radio56887.setTimeTextFor(radio, Radio56887.formatTime(position));
            } else {
               Radio56887.setTimeTextFor(radio, "0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
         }
      }

   }
}
