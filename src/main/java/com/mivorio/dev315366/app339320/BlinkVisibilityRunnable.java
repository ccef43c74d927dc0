package com.mivorio.dev315366.app339320;

final class BlinkVisibilityRunnable implements Runnable {
   BlinkVisibilityRunnable(Radio56910 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      if (radio.currentTimeView != null) {
         if (radio.blinkVisible) {
            radio.currentTimeView.setVisibility(0);
         } else {
            radio.currentTimeView.setVisibility(4);
         }
         radio.blinkVisible = !radio.blinkVisible;
      }
   }

   private final Radio56910 radio;
}
