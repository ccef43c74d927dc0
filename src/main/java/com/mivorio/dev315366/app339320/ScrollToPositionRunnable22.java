package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

/**
 * Used to scroll a ScrollView to the position stored in the radio activity.
 *
 */
final class ScrollToPositionRunnable22 implements Runnable {
    final Radio56927 radio;
    final ScrollView scrollView;

    /**
     * Instantiates this Runnable with a reference to the radio activity and specified ScrollView.
     *
     * @param radio a reference to the radio activity
     * @param scrollView the ScrollView to scroll
     */
    ScrollToPositionRunnable22(Radio56927 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; x is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

} // ScrollToPositionRunnable22
