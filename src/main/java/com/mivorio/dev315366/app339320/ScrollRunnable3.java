/*
 * Scrolls the given ScrollView vertically to radio.trackInfoScrollY, with x fixed at 0. Posting it
 * lets the scroll happen after layout, once content exists to move.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
    final Radio56928 radio;
    final ScrollView view;

    ScrollRunnable3(Radio56928 radio, ScrollView scrollview)
    {
        this.radio = radio;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
