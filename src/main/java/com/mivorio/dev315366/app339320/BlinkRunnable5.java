package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable5 implements Runnable
{
    final Radio56928 radio;

    BlinkRunnable5(Radio56928 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            // Each run flips the flag, so repeated posts toggle the time view between VISIBLE
            // and INVISIBLE.
            if (radio.unusedFlag)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            boolean flag;
            if (!radio.unusedFlag)
                flag = true;
            else
                flag = false;
            radio.unusedFlag = flag;
        }
    }
}
