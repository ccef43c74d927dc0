/*
 * When the dialog is cancelled, clears the activity's showingTrackInfo flag so it no longer
 * records track info as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelListener3 implements DialogInterface.OnCancelListener {
   final Radio56886 radio;

   RadioCancelListener3(Radio56886 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
