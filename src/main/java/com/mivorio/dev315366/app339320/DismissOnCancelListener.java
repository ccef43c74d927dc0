/*
 * Clears Radio56893's showingInfo flag whenever the dialog it listens to is cancelled; nothing
 * else changes.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {

   DismissOnCancelListener(Radio56893 radio) {
      this.activity = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingInfo = false;
   }

   final Radio56893 activity;
}
