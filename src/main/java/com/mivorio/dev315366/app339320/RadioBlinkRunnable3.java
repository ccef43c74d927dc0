package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each run toggles the current-time view between visible and invisible; it does nothing
 * before the view exists.
 */
final class RadioBlinkRunnable3 implements Runnable {
   final Radio56887 radio;

   RadioBlinkRunnable3(Radio56887 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (radio.timeCurrentView != null) {
         if (radio.unusedFlag) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         radio.unusedFlag = !radio.unusedFlag;
      }
   }
}
