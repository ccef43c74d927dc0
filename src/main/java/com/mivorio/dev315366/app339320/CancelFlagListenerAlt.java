/*
 * Resets the Radio56878 screen's showingTrackInfo flag to false when the dialog it is attached to
 * gets cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelFlagListenerAlt implements DialogInterface.OnCancelListener {

   final Radio56878 radio;


   CancelFlagListenerAlt(Radio56878 radio) {
	  this.radio = radio;
   }


   @Override
   public final void onCancel(DialogInterface dialog) {
	  this.radio.showingTrackInfo = false;
   }
}
