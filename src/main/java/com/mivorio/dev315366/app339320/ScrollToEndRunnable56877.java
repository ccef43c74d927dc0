/*
 * Scrolls the given ScrollView to x 0 and the vertical offset stored in the screen's
 * trackInfoScrollY, read when run rather than when built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToEndRunnable56877 implements Runnable {

   final Radio56877 radio;
   final ScrollView view;


   ScrollToEndRunnable56877(Radio56877 radio, ScrollView view) {
	  this.radio = radio;
	  this.view = view;
   }


   @Override
   public final void run() {
	  this.view.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
