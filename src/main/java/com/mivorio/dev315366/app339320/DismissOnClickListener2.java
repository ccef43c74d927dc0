/*
 * Clears Radio56893's showingInfo flag on any click in its dialog, whatever button index arrives
 * in which.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DismissOnClickListener2 implements DialogInterface.OnClickListener {

   DismissOnClickListener2(Radio56893 radio) {
      this.activity = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingInfo = false;
   }

   final Radio56893 activity;
}
