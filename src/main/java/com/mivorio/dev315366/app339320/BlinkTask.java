/*
 * Toggles the time label between visible and invisible each time it runs, using the shared
 * trackInfoLoaded flag to pick the state. Nothing happens while currentTimeView is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkTask implements Runnable {

    final Radio56948 radio;

    BlinkTask(Radio56948 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.trackInfoLoaded)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);

            // The flag is flipped after it is applied, so repeated runs alternate.
            radio.trackInfoLoaded = !(radio.trackInfoLoaded);
        }
    }
}
