/*
 * A click on any dialog button, whatever which is, clears showingTrackInfo on the Radio56910.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClearLoadingOnClickListenerB implements DialogInterface.OnClickListener {
   ClearLoadingOnClickListenerB(Radio56910 radio) {
      this.radio = radio;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }

   private final Radio56910 radio;
}
