/*
 * Toggles the current-time view of a Radio56901 between visible and invisible on each run, and
 * flips pendingFlag to record which state comes next. Posting it repeatedly makes the view blink,
 * and nothing happens while the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable14 implements Runnable {

    // Fields.............................................

    final Radio56901 radio;

    // Constructors.......................................

    BlinkRunnable14(Radio56901 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // INVISIBLE, not GONE, keeps the layout space.
            if (radio.pendingFlag)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            radio.pendingFlag = !radio.pendingFlag;
        }
    }
}
