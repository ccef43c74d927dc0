/*
 * On cancel, stops any running track-info task with interruption allowed, clears the pending item
 * and task through Radio56887 helpers, and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioTaskCancelListenerV2 implements DialogInterface.OnCancelListener {
   final Radio56887 radio;

   RadioTaskCancelListenerV2(Radio56887 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (radio.trackInfoTask != null) {
         radio.trackInfoTask.cancel(true);
         Radio56887.clearTrackInfoItem(radio);
         Radio56887.clearTrackInfoTask(radio);
         radio.removeDialog(3);
      }
   }
}
