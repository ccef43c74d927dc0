package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Toggles the time view each run to make it blink; blinkVisible holds the state for the next run.
 */
final class BlinkRunnableSecond implements Runnable {
    final Radio56900 radio;

    BlinkRunnableSecond(Radio56900 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            boolean nextVisible;
            if (!radio.blinkVisible)
                nextVisible = true;
            else
                nextVisible = false;
            // Flipping after use means that consecutive runs alternate the view.
            radio.blinkVisible = nextVisible;
        }
    }
}
