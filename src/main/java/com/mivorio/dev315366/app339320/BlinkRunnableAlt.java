package com.mivorio.dev315366.app339320;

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
            // (0) and INVISIBLE (4).
            if (radio.trackInfoEnabled)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            boolean flag;
            if (!radio.trackInfoEnabled)
                flag = true;
            else
                flag = false;
            radio.trackInfoEnabled = flag;
        }
    }
}
