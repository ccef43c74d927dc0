package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * This is used to make the elapsed time text blink by toggling its visibility
 *
 */
final class ToggleBlinkRunnable implements Runnable {
    final Radio56927 radio;

    /**
     * Instantiates this Runnable with a reference to the radio activity.
     *
     * @param radio a reference to the radio activity
     */
    ToggleBlinkRunnable(Radio56927 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.elapsedText != null) {
            // keepScreenOn acts as the blink phase here: each run shows the text when it is true,
            // hides it when false, then flips it.
            if (radio.keepScreenOn) {
                radio.elapsedText.setVisibility(View.VISIBLE);
            } else {
                radio.elapsedText.setVisibility(View.INVISIBLE);
            }
            radio.keepScreenOn = !radio.keepScreenOn;
        }
    }

}
