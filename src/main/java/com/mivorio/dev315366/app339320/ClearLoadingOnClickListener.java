/*
 * A click on any dialog button, whatever which is, clears showingTrackInfo on the Radio56909.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClearLoadingOnClickListener implements DialogInterface.OnClickListener {
   ClearLoadingOnClickListener(Radio56909 radio) {
      this.radio = radio;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }

   private final Radio56909 radio;
}
