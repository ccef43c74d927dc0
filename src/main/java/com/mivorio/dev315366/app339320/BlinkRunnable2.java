/*
 * Uses Radio56946's infoEnabled flag to pick the time view's visibility and then inverts the flag,
 * so consecutive runs alternate between shown and hidden.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Flashes the current time view: each run flips it between visible and invisible.
 */
final class BlinkRunnable2 implements Runnable {

    final Radio56946 radio;

    BlinkRunnable2(Radio56946 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no time view nothing changes, not even the flag.
        if(this.radio.currentTimeView != null) {
            int visibility = View.INVISIBLE;
            if(this.radio.infoEnabled) {
                visibility = View.VISIBLE;
            }

            this.radio.currentTimeView.setVisibility(visibility);
            this.radio.infoEnabled = (this.radio.infoEnabled ? false : true);
        }
    }
}
