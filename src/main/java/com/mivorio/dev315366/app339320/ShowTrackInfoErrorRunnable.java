/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, with the
 * Radio56909 as context.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
   ShowTrackInfoErrorRunnable(Radio56909 radio) {
      this.radio = radio;
   }

   @Override
   public void run() {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

   private final Radio56909 radio;
}
