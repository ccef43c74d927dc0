/*
 * Scrolls the given ScrollView to the radio's saved trackInfoScrollY, with the horizontal offset
 * fixed at 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToLastPositionRunnable implements Runnable {
    final Radio56902 radio;
    final ScrollView scrollView;

    ScrollToLastPositionRunnable(Radio56902 activity, ScrollView sv) {
        radio = activity;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
