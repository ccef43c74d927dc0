/*
 * Updates Radio56893's elapsed-time text from the audio service's position and reposts
 * progressRunnable every 1000 ms while the service plays. With a seek bar, its progress is set too
 * and the post goes on the seek bar. Without one, Playlist.refreshState runs first and the post
 * goes on timeCurrent. A null audioService stops the update.
 */
package com.mivorio.dev315366.app339320;

final class ProgressUpdateRunnable8 implements Runnable {

   ProgressUpdateRunnable8(Radio56893 radio) {
      this.activity = radio;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 shows "0:00", although the bar still receives -1 as its progress.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               Radio56893 radio = this.activity;
               String elapsed = TimeFormatter.format(position);
               radio.setTimeText(elapsed);
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // When playback is not running nothing is posted, so updates stop until
               // progressRunnable is posted again.
               this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
            }
         } else {
            Radio56893 owner = this.activity;
            Playlist.refreshState();
            int position = this.activity.audioService.getPosition();
            if(position != -1) {
               Radio56893 radio = this.activity;
               String elapsed = TimeFormatter.format(position);
               radio.setTimeText(elapsed);
            } else {
               this.activity.setTimeText("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.timeCurrent.postDelayed(this.activity.progressRunnable, 1000L);
            }
         }
      }

   }

   final Radio56893 activity;
}
