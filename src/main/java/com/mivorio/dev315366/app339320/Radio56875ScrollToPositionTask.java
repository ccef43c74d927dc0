/*
 * Scrolls the given view vertically to trackInfoScrollY, reading the field when run rather than
 * when constructed.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class Radio56875ScrollToPositionTask implements Runnable {
    final Radio56875 radio;
    final ScrollView view;

    Radio56875ScrollToPositionTask(Radio56875 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
