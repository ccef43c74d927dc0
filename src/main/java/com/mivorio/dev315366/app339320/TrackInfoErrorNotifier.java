/*
 * Removes dialog 3 and shows a long toast that track info is unavailable; since Toast needs a
 * Looper thread, this runs on the UI thread.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
   final Radio56886 radio;

   TrackInfoErrorNotifier(Radio56886 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
