/*
 * Each run flips timeCurrentView between visible and invisible and inverts trackInfoAvailable, so
 * repeated runs alternate. A null view leaves the flag unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class ToggleVisibilityRunnable56936 implements Runnable {
   final Radio56936 radio;

   ToggleVisibilityRunnable56936(Radio56936 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.timeCurrentView != null) {
         // A true flag shows the view and then becomes false, so the next run hides it.
         if(this.radio.trackInfoAvailable) {
            // INVISIBLE, not GONE, keeps the layout space.
            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         this.radio.trackInfoAvailable = !this.radio.trackInfoAvailable;
      }

   }
}
