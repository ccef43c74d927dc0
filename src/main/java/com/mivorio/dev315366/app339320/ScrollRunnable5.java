/*
 * Scrolls the given ScrollView vertically to the radio's trackInfoScrollY, with horizontal offset
 * zero, reading the value when run rather than when constructed.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    final Radio56899 radio;
    final ScrollView scrollView;

    ScrollRunnable5(Radio56899 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
