package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each run toggles the elapsed-time view once; the progress timer posts it repeatedly while the
 * player is paused, so the time blinks.
 */
final class ProgressCallback56909 implements Runnable {
   ProgressCallback56909(Radio56909 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      if (radio.timeCurrentView != null) {
         // blinkVisible holds the visibility for this run.
         if (radio.blinkVisible) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }
         // Flipped after each run so consecutive runs alternate. With no view the flag stays put.
         radio.blinkVisible = !radio.blinkVisible;
      }
   }

   private final Radio56909 radio;
}
