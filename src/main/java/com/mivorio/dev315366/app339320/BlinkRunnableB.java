/*
 * Blinks the Radio56926 current-time view by switching it between visible and invisible on each
 * run, storing the next state in the shared pendingFinish flag.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Radio56926 radio;

    BlinkRunnableB(Radio56926 radio) {
        this.radio = radio;
    }

    public final void run() {
        // When the view is null nothing changes, so the blink phase is kept for later runs.
        if (radio.currentTimeView != null) {
            if (radio.pendingFinish) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.pendingFinish = !radio.pendingFinish;
        }
    }

}
