/*
 * Scrolls the given ScrollView to the Radio56903 screen's saved trackInfoScrollY offset, keeping
 * the horizontal position at 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {
    final ScrollView scrollView;
    final Radio56903 radio;

    ScrollToPosition(final Radio56903 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
