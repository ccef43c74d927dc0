/*
 * Scrolls the given ScrollView to x 0 and Radio56891.trackInfoScrollY, read when run() executes
 * rather than at construction.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    final Radio56891 activity;
    final ScrollView scrollView;

    ScrollToPositionTask3(Radio56891 act, ScrollView sv) { activity = act; scrollView = sv; }

    @Override
    public final void run() { scrollView.scrollTo(0, activity.trackInfoScrollY); }
}
