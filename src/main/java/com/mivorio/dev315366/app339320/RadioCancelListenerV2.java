/*
 * On dialog cancel, sets showingTrackInfo to false on the activity so it no longer counts track
 * info as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelListenerV2 implements DialogInterface.OnCancelListener {
   final Radio56887 radio;

   RadioCancelListenerV2(Radio56887 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
