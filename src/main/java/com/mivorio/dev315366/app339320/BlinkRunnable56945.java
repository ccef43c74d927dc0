/*
 * Runs one step of the time view's blink, with Radio56945's shared pendingAction flag as the phase
 * that is read and then flipped.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Flashes the current time view: each run flips it between visible and invisible.
 */
final class BlinkRunnable56945 implements Runnable {

    final Radio56945 radio;

    BlinkRunnable56945(Radio56945 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.timeCurrentView != null) {
            int visibility = View.INVISIBLE;
            // True shows the view and false hides it; the flag is then inverted, so a run on true
            // shows and leaves false, and the next run hides and leaves true.
            if(this.radio.pendingAction) {
                visibility = View.VISIBLE;
            }

            this.radio.timeCurrentView.setVisibility(visibility);
            this.radio.pendingAction = (this.radio.pendingAction ? false : true);
        }
    }
}
