/*
 * Scrolls the given ScrollView to the activity's stored scrollY, at horizontal offset 0, each time
 * it runs.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {

   ScrollToRunnable3(Radio56893 radio, ScrollView view) {
      this.activity = radio;
      this.scrollView = view;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.scrollY);
   }

   final ScrollView scrollView;
   final Radio56893 activity;
}
