/*
 * One blink step for Radio56892's currentTimeView, with unusedFlag as the blink phase: true shows
 * the view and false hides it. Posted repeatedly, it alternates. It does nothing while
 * currentTimeView is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class VisibilityToggleTask2 implements Runnable {
    final Radio56892 activity;

    VisibilityToggleTask2(Radio56892 act) { activity = act; }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.unusedFlag) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Toggle between VISIBLE and INVISIBLE on each run
            activity.unusedFlag = !activity.unusedFlag;
        }
    }
}
