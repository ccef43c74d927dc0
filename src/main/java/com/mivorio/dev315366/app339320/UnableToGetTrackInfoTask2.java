/*
 * Removes dialog 3 and shows a long toast saying the track info could not be got. Toast needs a
 * thread with a Looper, normally the UI thread.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class UnableToGetTrackInfoTask2 implements Runnable {
   final Radio56936 radio;

   UnableToGetTrackInfoTask2(Radio56936 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
