/*
 * Scrolls the given ScrollView vertically to the saved trackInfoScrollY on Radio56948, keeping the
 * horizontal position at 0, each time it runs.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToLastPosition implements Runnable {

    final Radio56948 radio;
    final ScrollView view;

    ScrollToLastPosition(Radio56948 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
