/*
 * Clears showingTrackInfo on Radio56936 when the dialog it listens to is cancelled rather than
 * closed by a button.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
   final Radio56936 radio;

   DialogCancelListener5(Radio56936 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
