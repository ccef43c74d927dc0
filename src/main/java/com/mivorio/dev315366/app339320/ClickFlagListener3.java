/*
 * Clears the screen's showingTrackInfo flag whenever any button of its dialog is clicked, whatever
 * the value of which.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClickFlagListener3 implements DialogInterface.OnClickListener {

   final Radio56877 radio;


   ClickFlagListener3(Radio56877 radio) {
	  this.radio = radio;
   }


   @Override
   public final void onClick(DialogInterface dialog, int which) {
	  this.radio.showingTrackInfo = false;
   }
}
