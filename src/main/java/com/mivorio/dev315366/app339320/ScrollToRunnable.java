/*
 * Scrolls the ScrollView to the vertical offset trackInfoScrollY, always at horizontal 0; the
 * offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Radio56873 radio;
    final ScrollView scrollView;

    ScrollToRunnable(Radio56873 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
