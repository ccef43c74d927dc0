/*
 * A click on any dialog button, whatever its which value, sets the activity's showingTrackInfo to
 * false; the dialog argument is not used.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioDialogClickListenerV2 implements DialogInterface.OnClickListener {
   final Radio56887 radio;

   RadioDialogClickListenerV2(Radio56887 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }
}
