/*
 * Each run makes timeCurrentView visible when radio.blinkState is true and invisible otherwise,
 * then flips blinkState, so repeated runs alternate. When the view is null, the flag is left
 * unflipped.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible each time it runs.
 */
final class RadioVisibilityBlinker
    implements Runnable
{

    RadioVisibilityBlinker(Radio56888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.blinkState)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flip comes after visibility is applied: a run starting with blinkState false
            // hides the view and leaves true for the next run.
            boolean nextState;
            if(!radio.blinkState)
                nextState = true;
            else
                nextState = false;
            radio.blinkState = nextState;
        }
    }

    final Radio56888 radio;
}
