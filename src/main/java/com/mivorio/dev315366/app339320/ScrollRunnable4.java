/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY with x fixed at 0. The offset is read
 * when run executes, not when the runnable is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
   final Radio56933 radio;
   final ScrollView view;

   ScrollRunnable4(final Radio56933 radi, final ScrollView view) {
      radio = radi;
      this.view = view;
   }

   @Override
   public final void run() {
      view.scrollTo(0, radio.trackInfoScrollY);
   }
}
