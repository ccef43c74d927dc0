/*
 * Toggles the activity's current-time view between visible and invisible on each run, using the
 * shared blinkVisible flag; a null timeCurrent makes the run do nothing.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable11 implements Runnable {

   BlinkRunnable11(Radio56893 radio) {
      this.activity = radio;
   }

   @Override
   public final void run() {
      // Stays false unless the flag was false, so the stored value is the flag's negation.
      boolean visible = false;
      if(this.activity.timeCurrent != null) {
         if(this.activity.blinkVisible) {
            this.activity.timeCurrent.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrent.setVisibility(View.INVISIBLE);
         }

         // Flip the flag for the next blink step.
         if(!this.activity.blinkVisible) {
            visible = true;
         }

         this.activity.blinkVisible = visible;
      }

   }

   final Radio56893 activity;
}
