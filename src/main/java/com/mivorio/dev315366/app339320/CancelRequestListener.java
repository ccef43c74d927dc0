/*
 * When the dialog is cancelled, cancels a running trackInfoLoader with interruption, drops the
 * pending item and the loader, and removes dialog 3; with no loader it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelRequestListener implements DialogInterface.OnCancelListener {

   final Radio56877 radio;


   CancelRequestListener(Radio56877 radio) {
	  this.radio = radio;
   }


   @Override
   public final void onCancel(DialogInterface dialog) {
	  if(this.radio.trackInfoLoader != null) {
		 this.radio.trackInfoLoader.cancel(true);
		 this.radio.pendingTrackInfoItem = null;
		 this.radio.trackInfoLoader = null;
		 this.radio.removeDialog(3);
	  }

   }
}
