/*
 * The same toggle for Radio56903: each run shows or hides currentTimeView according to
 * featureEnabled and then inverts that flag. Repeated runs make the view blink, and nothing
 * happens while the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class ControlsVisibilityBlinkerAlt implements Runnable {
    final Radio56903 radio;

    ControlsVisibilityBlinkerAlt(Radio56903 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.featureEnabled) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.featureEnabled = !radio.featureEnabled;
        }
    }
}
