/*
 * Closes dialog 3, then shows the unable_to_get_track_info message as a long toast with the
 * Radio56878 screen as its context.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class UnableToGetInfoRunnableAlt implements Runnable {

   final Radio56878 radio;


   UnableToGetInfoRunnableAlt(Radio56878 radio) {
	  this.radio = radio;
   }


   @Override
   public final void run() {
	  this.radio.removeDialog(3);
	  Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
