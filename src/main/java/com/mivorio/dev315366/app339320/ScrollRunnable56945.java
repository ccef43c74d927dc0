/*
 * Moves the ScrollView to the activity's trackInfoScrollY, which is read at run time, so a posted
 * instance applies the offset that is current when it runs.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollRunnable56945 implements Runnable {

    final Radio56945 radio;
    final ScrollView scrollView;

    ScrollRunnable56945(Radio56945 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // X stays 0, so only the vertical offset is restored.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
