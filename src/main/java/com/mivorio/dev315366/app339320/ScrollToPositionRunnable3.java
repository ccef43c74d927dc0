/*
 * Scrolls a ScrollView to Radio56925's saved track-info vertical offset, keeping the horizontal
 * position at zero.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Radio56925 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Radio56925 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
