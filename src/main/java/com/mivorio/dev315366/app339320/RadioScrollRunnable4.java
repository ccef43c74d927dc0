/*
 * When run, scrolls the given ScrollView to vertical offset radio.scrollY and horizontal 0. The
 * offset is read at run time, not when the runnable is built.
 */
package com.mivorio.dev315366.app339320;

import android.widget.ScrollView;

final class RadioScrollRunnable4
    implements Runnable
{

    RadioScrollRunnable4(Radio56888 radio, ScrollView scrollview)
    {
        this.radio = radio;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.scrollY);
    }

    final Radio56888 radio;
    final ScrollView scrollView;
}
