/*
 * Switches the time view between visible and invisible once per run; posting it repeatedly makes
 * the time blink.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
    final Radio56941 radio;

    BlinkRunnable8(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeView != null) {
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }

            // Flipped after being applied, so the next run shows the opposite state; nothing
            // happens while timeView is null.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
