/*
 * Each run shows timeCurrentView if radio.pendingFlag is true and hides it otherwise, then inverts
 * pendingFlag. With no view, the flag keeps its value.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Toggles the time view between visible and invisible on each run.
 */
final class RadioVisibilityBlinkerB
    implements Runnable
{

    RadioVisibilityBlinkerB(Radio56889 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.pendingFlag)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // Inverting after applying visibility means the view's state and pendingFlag are
            // opposite once run returns.
            boolean nextState;
            if(!radio.pendingFlag)
                nextState = true;
            else
                nextState = false;
            radio.pendingFlag = nextState;
        }
    }

    final Radio56889 radio;
}
