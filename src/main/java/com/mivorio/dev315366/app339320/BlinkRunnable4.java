/*
 * Blinks the Radio56925 time view by switching it between visible and invisible on each run,
 * storing the next state in the shared hasPendingPlaylist flag.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Radio56925 radio;

    BlinkRunnable4(Radio56925 radio) {
        this.radio = radio;
    }

    public final void run() {
        // With no time view the flag is left unchanged, so blinking resumes from the same phase
        // once a view exists.
        if (radio.timeCurrentView != null) {
            if (radio.hasPendingPlaylist) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.hasPendingPlaylist = !radio.hasPendingPlaylist;
        }
    }

}
