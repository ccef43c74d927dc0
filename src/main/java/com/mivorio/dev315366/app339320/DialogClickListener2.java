/*
 * Clears Radio56933.showingTrackInfo when any dialog button is pressed; the button index i is not
 * examined.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
   final Radio56933 radio;

   DialogClickListener2(final Radio56933 radi) {
      radio = radi;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      radio.showingTrackInfo = false;
   }
}
