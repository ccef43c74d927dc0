/*
 * Scrolls the given scroll view to the screen's saved vertical offset when run, so the scroll can
 * be posted and applied later.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {
    final Radio56940 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable7(Radio56940 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // trackInfoScrollY is read at run time, not at construction; x stays 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
