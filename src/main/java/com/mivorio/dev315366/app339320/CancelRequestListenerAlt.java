/*
 * On dialog cancel, a running pendingLookup is cancelled with interruption, pendingTrack and
 * pendingLookup are cleared and dialog 3 removed; without a lookup nothing happens.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelRequestListenerAlt implements DialogInterface.OnCancelListener {

   final Radio56878 radio;


   CancelRequestListenerAlt(Radio56878 radio) {
	  this.radio = radio;
   }


   @Override
   public final void onCancel(DialogInterface dialog) {
	  if(this.radio.pendingLookup != null) {
		 this.radio.pendingLookup.cancel(true);
		 this.radio.pendingTrack = null;
		 this.radio.pendingLookup = null;
		 this.radio.removeDialog(3);
	  }

   }
}
