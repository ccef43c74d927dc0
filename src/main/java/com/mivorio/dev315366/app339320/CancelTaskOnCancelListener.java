/*
 * When the dialog is cancelled, cancels the Radio56909's loadTask with interruption allowed,
 * clears loadTask and pendingTrackItem, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
   CancelTaskOnCancelListener(Radio56909 radio) {
      this.radio = radio;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      if (radio.loadTask != null) {
         radio.loadTask.cancel(true);
         radio.pendingTrackItem = null;
         radio.loadTask = null;
         radio.removeDialog(3);
      }
   }

   private final Radio56909 radio;
}
