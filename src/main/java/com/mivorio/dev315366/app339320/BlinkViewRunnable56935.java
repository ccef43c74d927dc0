/*
 * Makes the current-time view blink. Each run applies the stored flag as visible or invisible and
 * then flips it, so repeated runs alternate. Nothing happens while the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 *
 * Toggles the visibility of the current time view
 *
 */
final class BlinkViewRunnable56935 implements Runnable
{
    final Radio56935 radio;

    BlinkViewRunnable56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
