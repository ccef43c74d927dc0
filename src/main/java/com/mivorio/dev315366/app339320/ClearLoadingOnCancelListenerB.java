/*
 * Cancelling the dialog clears showingTrackInfo on the Radio56910, the flag the track info
 * handlers set before showing dialog 2.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClearLoadingOnCancelListenerB implements DialogInterface.OnCancelListener {
   ClearLoadingOnCancelListenerB(Radio56910 radio) {
      this.radio = radio;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }

   private final Radio56910 radio;
}
