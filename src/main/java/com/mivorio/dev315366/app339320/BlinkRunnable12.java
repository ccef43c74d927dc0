/*
 * Makes elapsedTimeView blink: each run shows the view when radio.unusedFlag is true and hides it
 * otherwise, then inverts the flag, so repeated runs alternate between shown and hidden. While the
 * view is null, the run does nothing and the flag keeps its value.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable12 implements Runnable {
    final Radio56896 radio;

    BlinkRunnable12(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.radio.elapsedTimeView != null) {
            if (this.radio.unusedFlag) {
                this.radio.elapsedTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.elapsedTimeView.setVisibility(View.INVISIBLE);
            }
            Radio56896 radio56896 = this.radio;
            // z stays false unless the flag was false, so the flag written back is always the
            // inverse of the one just used.
            if (!this.radio.unusedFlag) {
                z = true;
            }
            radio56896.unusedFlag = z;
        }
    }
}
