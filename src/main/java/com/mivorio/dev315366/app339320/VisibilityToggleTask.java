/*
 * One blink step for Radio56891's time view, with loadPending as the blink phase: true shows the
 * view and false hides it. Posted repeatedly, it alternates. It does nothing while timeView is
 * null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class VisibilityToggleTask implements Runnable {
    final Radio56891 activity;

    VisibilityToggleTask(Radio56891 act) { activity = act; }

    @Override
    public final void run() {
        if (activity.timeView != null) {
            if (activity.loadPending) {
                activity.timeView.setVisibility(View.VISIBLE);
            } else {
                activity.timeView.setVisibility(View.INVISIBLE);
            }
            // Toggle between VISIBLE and INVISIBLE on each run
            activity.loadPending = !activity.loadPending;
        }
    }
}
