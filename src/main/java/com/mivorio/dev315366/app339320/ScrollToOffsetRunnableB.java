/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY, read when run executes, with horizontal
 * offset 0.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class ScrollToOffsetRunnableB
    implements Runnable
{

    ScrollToOffsetRunnableB(Radio56876 radio56876, ScrollView scrollview)
    {
        radio = radio56876;
        view = scrollview;
    }

    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio56876 radio;
    final ScrollView view;
}
