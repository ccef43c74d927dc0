/*
 * Restores the Radio56904 screen's saved vertical offset, trackInfoScrollY, on the given
 * ScrollView, with x fixed at 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRadio implements Runnable {
    final ScrollView scrollView;
    final Radio56904 radio;

    ScrollToPositionRadio(final Radio56904 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
