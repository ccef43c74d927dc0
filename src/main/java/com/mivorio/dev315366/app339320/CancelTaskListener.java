/*
 * When the dialog is cancelled, stops a running track-info task of Radio56933 with interruption,
 * drops the pending item and task, and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
   final Radio56933 radio;

   CancelTaskListener(final Radio56933 radi) {
      radio = radi;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (radio.infoTask != null) {
         radio.infoTask.cancel(true);
         radio.pendingTrackItem = null;
         radio.infoTask = null;
         radio.removeDialog(3);
      }
   }
}
