/*
 * Applies the current blink flag to the radio's current-time view and then inverts it, so each run
 * switches the view between visible and invisible; while the view is null nothing changes, not
 * even the flag.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable13 implements Runnable {
    final Radio56899 radio;

    BlinkRunnable13(Radio56899 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.optionEnabled)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // Inverting after applying means the flag always holds the state for the next run:
            // true shows the view now and hides it next time.
            boolean nextVisible;
            if (!radio.optionEnabled)
                nextVisible = true;
            else
                nextVisible = false;
            radio.optionEnabled = nextVisible;
        }
    }
}
