/*
 * Each run flips timeCurrentView between visible and invisible, with flagH as the toggle, so
 * running it repeatedly makes the view blink. While the view is null it does nothing and flagH
 * keeps its value.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class ControlsVisibilityBlinker implements Runnable {
    final Radio56902 radio;

    ControlsVisibilityBlinker(Radio56902 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.flagH) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.flagH = !radio.flagH;
        }
    }
}
