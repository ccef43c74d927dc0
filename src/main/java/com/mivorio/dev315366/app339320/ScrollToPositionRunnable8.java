/*
 * Scrolls the given ScrollView vertically to the screen's saved scrollY, keeping the horizontal
 * offset at 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable
{
    final Radio56942    radio;
    final ScrollView    scrollView;

    ScrollToPositionRunnable8(Radio56942 r, ScrollView scrollview)
    {
        radio = r;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        // scrollY is read when this runs, not when it is constructed, so later changes to it take
        // effect.
        scrollView.scrollTo(0, radio.scrollY);
    }
}
