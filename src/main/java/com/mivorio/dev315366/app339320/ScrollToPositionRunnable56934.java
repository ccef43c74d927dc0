/*
 * Scrolls the track info ScrollView to the saved vertical offset trackInfoScrollY. The result
 * handlers set that offset to 0 before showing dialog 2.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable56934 implements Runnable
{
    final Radio56934 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable56934(Radio56934 radio, ScrollView scrollView)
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
