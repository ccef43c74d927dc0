/*
 * Each run shows timeCurrentView when trackInfoRequested is true and hides it otherwise, then
 * inverts the flag; nothing happens while the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class ToggleVisibilityRunnableB
    implements Runnable
{

    ToggleVisibilityRunnableB(Radio56876 radio56876)
    {
        radio = radio56876;
    }

    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.trackInfoRequested)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // Example: true shows the view and stores false; the next run hides it and stores true
            // again.
            boolean flag;
            if(!radio.trackInfoRequested)
                flag = true;
            else
                flag = false;
            radio.trackInfoRequested = flag;
        }
    }

    final Radio56876 radio;
}
