/*
 * Blinks the current-time view of Radio56922: each run shows it when trackInfoLoading is true and
 * hides it otherwise, then flips that flag. A null view leaves the flag unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    private final Radio56922 radio;

    BlinkRunnable3(Radio56922 radio) {
        this.radio = radio;
    }

    public void run() {
        View timeView = radio.timeCurrentView;
        if (timeView != null) {
            if (radio.trackInfoLoading) {
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.INVISIBLE);
            }
            radio.trackInfoLoading = !radio.trackInfoLoading;
        }
    }
}
