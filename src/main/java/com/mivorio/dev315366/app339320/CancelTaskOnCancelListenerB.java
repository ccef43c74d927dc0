/*
 * When the dialog is cancelled, cancels the Radio56910's trackInfoTask with interruption allowed,
 * updates and resets the track info state through the static helpers, and removes dialog 3; a null
 * task means no action.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerB implements DialogInterface.OnCancelListener {
   CancelTaskOnCancelListenerB(Radio56910 radio) {
      this.radio = radio;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      if (radio.trackInfoTask != null) {
         radio.trackInfoTask.cancel(true);
         Radio56910.updateTrackInfoState(radio);
         Radio56910.resetTrackInfo(radio);
         radio.removeDialog(3);
      }
   }

   private final Radio56910 radio;
}
