/*
 * Blinks the current-time view of Radio56923: each run shows it when mediaAvailable is true and
 * hides it otherwise, then flips that flag. A null view leaves the flag unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable22 implements Runnable {
    private final Radio56923 radio;

    BlinkRunnable22(Radio56923 radio) {
        this.radio = radio;
    }

    public void run() {
        View timeView = radio.currentTimeView;
        if (timeView != null) {
            if (radio.mediaAvailable) {
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.INVISIBLE);
            }
            radio.mediaAvailable = !radio.mediaAvailable;
        }
    }
}
