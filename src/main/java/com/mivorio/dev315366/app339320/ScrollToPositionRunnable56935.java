/*
 * Restores the track info ScrollView to the vertical offset stored in trackInfoScrollY. That
 * offset is reset to 0 whenever a handler opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable56935 implements Runnable
{
    final Radio56935 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable56935(Radio56935 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
