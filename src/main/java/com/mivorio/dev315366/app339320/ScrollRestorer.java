package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view once it is laid out.
 */
final class ScrollRestorer implements Runnable {
    final Radio56918 radio;
    final ScrollView scrollView;

    ScrollRestorer(Radio56918 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // radio.scrollY is read at run time. ScrollView clamps an offset past its content to the
        // end.
        scrollView.scrollTo(0, radio.scrollY);
    }
}
