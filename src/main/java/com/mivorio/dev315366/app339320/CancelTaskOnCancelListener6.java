/*
 * Dialog cancel listener that cancels trackInfoTask with true, clears trackInfoTask and trackItem,
 * and removes dialog 3; with no task set it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener6 implements DialogInterface.OnCancelListener {

   CancelTaskOnCancelListener6(Radio56893 radio) {
      this.activity = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.trackInfoTask = null;
         this.activity.trackItem = null;
         this.activity.removeDialog(3);
      }

   }

   final Radio56893 activity;
}
