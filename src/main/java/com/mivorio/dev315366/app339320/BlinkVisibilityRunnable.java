/*
 * Shows or hides currentTimeView according to blinkVisible, then flips the flag, so each run
 * alternates visibility; while the view is null nothing changes, not even the flag.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
   BlinkVisibilityRunnable(Radio56910 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      if (radio.currentTimeView != null) {
         if (radio.blinkVisible) {
            radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         }
         radio.blinkVisible = !radio.blinkVisible;
      }
   }

   private final Radio56910 radio;
}
