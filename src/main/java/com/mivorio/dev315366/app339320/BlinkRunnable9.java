/*
 * Flips the Radio56942 time view between shown and hidden on each run, using the screen's
 * blinkVisible flag as the toggle state.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

// Toggles the time view between visible and invisible on each run.
final class BlinkRunnable9 implements Runnable
{
    final Radio56942            radio;

    BlinkRunnable9(Radio56942 r)
    {
        radio = r;
    }

    @Override
    public final void run()
    {
        // Without a time view nothing happens, and the flag keeps its value.
        if (radio.timeView != null)
        {
            boolean visible;
            // The view follows the current flag, and then the flag is inverted. A run with true
            // shows the view and stores false; the next run hides it and stores true.
            if (radio.blinkVisible)
            {
                radio.timeView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            Radio56942 target = radio;
            if (!radio.blinkVisible)
            {
                visible = true;
            } else
            {
                visible = false;
            }
            target.blinkVisible = visible;
        }
    }
}
