/*
 * Scrolls the given view to x 0 and the screen's trackInfoScrollY, read when run, not when the
 * runnable is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToRunnable2
implements Runnable {
    final Radio56879 radio;
    final ScrollView scrollView;

    ScrollToRunnable2(Radio56879 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
