package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Blinks the time label, using pendingPlay to choose the visibility and then flipping it.
 */
final class BlinkTaskAlt implements Runnable {

    final Radio56949 radio;

    BlinkTaskAlt(Radio56949 radio) {
        this.radio = radio;
    }

    public final void run() {
        // A null view skips the toggle entirely.
        if (radio.timeCurrent != null) {
            if (radio.pendingPlay)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);

            radio.pendingPlay = !(radio.pendingPlay);
        }
    }
}
