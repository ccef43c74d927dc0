/*
 * Scrolls the given ScrollView to the left edge at the activity's trackInfoScrollY, read when run
 * executes rather than at construction.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class RadioScrollRunnable3 implements Runnable {
   final Radio56886 radio;
   final ScrollView view;

   RadioScrollRunnable3(Radio56886 radio, ScrollView view) {
      this.radio = radio;
      this.view = view;
   }

   @Override
   public final void run() {
      view.scrollTo(0, radio.trackInfoScrollY);
   }
}
