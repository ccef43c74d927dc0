/*
 * Clears showingTrackInfo on Radio56936 when any button of the dialog it listens to is clicked,
 * whatever the which argument names.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
   final Radio56936 radio;

   DialogClickListener3(Radio56936 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
