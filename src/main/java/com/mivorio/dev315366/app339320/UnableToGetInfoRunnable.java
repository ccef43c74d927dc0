/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * screen as context.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

   final Radio56877 radio;


   UnableToGetInfoRunnable(Radio56877 radio) {
	  this.radio = radio;
   }


   @Override
   public final void run() {
	  this.radio.removeDialog(3);
	  Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
