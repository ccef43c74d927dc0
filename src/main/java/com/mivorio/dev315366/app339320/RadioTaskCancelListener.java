/*
 * Cancelling the dialog cancels a running track-info task with interruption allowed, clears the
 * pending item and task reference, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioTaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio56886 radio;

   RadioTaskCancelListener(Radio56886 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (radio.trackInfoTask != null) {
         radio.trackInfoTask.cancel(true);
         radio.pendingTrackItem = null;
         radio.trackInfoTask = null;
         radio.removeDialog(3);
      }
   }
}
