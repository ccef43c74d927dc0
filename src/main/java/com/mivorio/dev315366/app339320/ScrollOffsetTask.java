/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY at x 0, reading the offset at run time,
 * not at construction.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollOffsetTask implements Runnable {
    final Radio56896 radio;
    final ScrollView scrollView;

    ScrollOffsetTask(Radio56896 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
