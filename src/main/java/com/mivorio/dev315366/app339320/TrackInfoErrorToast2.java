/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast. It leaves
 * infoTask and pendingTrackItem untouched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
   final Radio56933 radio;

   TrackInfoErrorToast2(final Radio56933 radi) {
      radio = radi;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
