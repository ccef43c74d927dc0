/*
 * Any button click on the dialog, whatever its which value, clears the activity's showingTrackInfo
 * flag; the dialog object itself is not used.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioDialogClickListener implements DialogInterface.OnClickListener {
   final Radio56886 radio;

   RadioDialogClickListener(Radio56886 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }
}
