/*
 * Shows timeCurrentView when blinkVisible is true and hides it otherwise, then inverts the flag,
 * so successive runs alternate; it never reposts itself.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

// Toggles the elapsed-time view on each run so that it blinks.
final class ScreenBlinker
implements Runnable {
    final Radio56879 radio;

    ScreenBlinker(Radio56879 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no view, the flag keeps its value.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
