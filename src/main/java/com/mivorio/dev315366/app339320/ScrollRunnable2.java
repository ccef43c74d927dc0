/*
 * When run, scrolls the given view back to Radio56920's saved trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    private final Radio56920 radio;
    private final ScrollView view;

    ScrollRunnable2(Radio56920 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
