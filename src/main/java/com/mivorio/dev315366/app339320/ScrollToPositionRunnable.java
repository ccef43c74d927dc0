/*
 * Scrolls the given ScrollView vertically to the Radio56909's trackInfoScrollY, read when the
 * runnable runs rather than when it is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
   ScrollToPositionRunnable(Radio56909 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public void run() {
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }

   private final ScrollView scrollView;
   private final Radio56909 radio;
}
