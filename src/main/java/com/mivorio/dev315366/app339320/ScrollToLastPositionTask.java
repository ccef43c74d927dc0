/*
 * Scrolls the given ScrollView to horizontal offset 0 and the saved vertical offset. It reads
 * trackInfoScrollY when run, not when constructed.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToLastPositionTask implements Runnable {
   final Radio56936 radio;
   final ScrollView scrollView;

   ScrollToLastPositionTask(Radio56936 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
