/*
 * Scrolls a ScrollView vertically to the trackInfoScrollY saved on a Radio56900, keeping x at 0.
 * The offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable {

    // Fields.............................................

    final Radio56900 radio;

    final ScrollView view;

    // Constructors.......................................

    ScrollToPositionRunnable11(Radio56900 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    // Overridden Methods.................................

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
