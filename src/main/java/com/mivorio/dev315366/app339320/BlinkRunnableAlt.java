package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnableAlt implements Runnable
{
    final Radio56929 radio;

    BlinkRunnableAlt(Radio56929 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            // The flag flips on every run, so repeated posts toggle the time view between VISIBLE
            // and INVISIBLE.
            if (radio.trackInfoEnabled)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            boolean flag;
            if (!radio.trackInfoEnabled)
                flag = true;
            else
                flag = false;
            radio.trackInfoEnabled = flag;
        }
    }
}
