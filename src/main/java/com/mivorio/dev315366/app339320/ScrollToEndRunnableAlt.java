/*
 * Moves the ScrollView to x 0 and to the Radio56878 screen's trackInfoScrollY, read at the moment
 * the runnable runs.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToEndRunnableAlt implements Runnable {

   final Radio56878 radio;
   final ScrollView view;


   ScrollToEndRunnableAlt(Radio56878 radio, ScrollView view) {
	  this.radio = radio;
	  this.view = view;
   }


   @Override
   public final void run() {
	  this.view.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
