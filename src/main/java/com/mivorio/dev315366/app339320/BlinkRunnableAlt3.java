/*
 * Toggles Radio56894's currentTimeView between visible and invisible on each run, using the shared
 * pendingPlayback flag; a null currentTimeView makes the run do nothing.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {

   BlinkRunnableAlt3(Radio56894 radio) {
      this.activity = radio;
   }

   @Override
   public final void run() {
      // Stays false unless the flag was false, so the stored value is the flag's negation.
      boolean visible = false;
      if(this.activity.currentTimeView != null) {
         if(this.activity.pendingPlayback) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // Flip the flag for the next blink step.
         if(!this.activity.pendingPlayback) {
            visible = true;
         }

         this.activity.pendingPlayback = visible;
      }

   }

   final Radio56894 activity;
}
