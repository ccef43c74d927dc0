/*
 * Clears the screen's showingTrackInfo flag when the dialog it listens to is cancelled, so it no
 * longer counts as showing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelFlagListener3 implements DialogInterface.OnCancelListener {

   final Radio56877 radio;


   CancelFlagListener3(Radio56877 radio) {
	  this.radio = radio;
   }


   @Override
   public final void onCancel(DialogInterface dialog) {
	  this.radio.showingTrackInfo = false;
   }
}
