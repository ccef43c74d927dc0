/*
 * Moves the given ScrollView to y equal to trackInfoScrollY on Radio56949, with x fixed at 0,
 * whenever it is run.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToLastPositionAlt implements Runnable {

    final Radio56949 radio;
    final ScrollView view;

    ScrollToLastPositionAlt(Radio56949 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
