package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view
final class ScrollToPositionTask4 implements Runnable {
  final Radio56898 radio;
  final ScrollView view;

  ScrollToPositionTask4(Radio56898 paramRadio, ScrollView paramScrollView) {
    this.radio = paramRadio;
    this.view = paramScrollView;
  }

  /**
   * Only the vertical offset is restored; x is always 0.
   */
  public void run() {
    this.view.scrollTo(0, this.radio.scrollY);
  }
}
