/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; the activity's
 * track fields are left unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable10 implements Runnable {

   TrackInfoErrorRunnable10(Radio56893 radio) {
      this.activity = radio;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

   final Radio56893 activity;
}
