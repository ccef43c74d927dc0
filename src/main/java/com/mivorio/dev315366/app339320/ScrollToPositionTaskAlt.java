/*
 * Scrolls the given ScrollView to x 0 and Radio56892.trackInfoScrollY, read when run() executes
 * rather than at construction.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {
    final Radio56892 activity;
    final ScrollView scrollView;

    ScrollToPositionTaskAlt(Radio56892 act, ScrollView sv) { activity = act; scrollView = sv; }

    @Override
    public final void run() { scrollView.scrollTo(0, activity.trackInfoScrollY); }
}
