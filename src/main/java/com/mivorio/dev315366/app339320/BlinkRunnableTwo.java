/*
 * Alternates the Radio56943 current-time view between visible and invisible on each run, keeping
 * the phase in the screen's blinkVisible flag.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

// Toggles the time view between visible and invisible on each run.
final class BlinkRunnableTwo implements Runnable
{
    final Radio56943            radio;

    BlinkRunnableTwo(Radio56943 r)
    {
        radio = r;
    }

    @Override
    public final void run()
    {
        // When currentTimeView is null the run is a no-op, and blinkVisible is left unchanged.
        if (radio.currentTimeView != null)
        {
            boolean visible;
            // The visibility is set from the old flag value before the flag is flipped. Starting
            // from false, the runs go: hide then set true, show then set false.
            if (radio.blinkVisible)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Radio56943 target = radio;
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
