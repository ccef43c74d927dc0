/*
 * Blinks the current-time text of a Radio56933: each run shows currentTimeView when pendingRefresh
 * is set and hides it otherwise, then flips the flag so the next run does the opposite. Nothing
 * happens while the view is null, and run never reschedules itself.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
   final Radio56933 radio;

   BlinkRunnable6(final Radio56933 radi) {
      radio = radi;
   }

   @Override
   public final void run() {
      if (radio.currentTimeView != null) {
         if (radio.pendingRefresh) {
            radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         radio.pendingRefresh = !radio.pendingRefresh;
      }
   }
}
