/*
 * When the dialog is cancelled during a track info load, cancels the loader with true, forgets the
 * pending item and the loader, and removes dialog 3. With no loader it does nothing, so a second
 * cancel has no effect.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
   final Radio56936 radio;

   TaskCancelListener2(Radio56936 radio) {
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
