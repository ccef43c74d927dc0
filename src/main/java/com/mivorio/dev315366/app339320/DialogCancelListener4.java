/*
 * Clears Radio56933.showingTrackInfo whenever the dialog is cancelled, for example with the back
 * key.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
   final Radio56933 radio;

   DialogCancelListener4(final Radio56933 radi) {
      radio = radi;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
