/*
 * Each run shows or hides currentTimeView according to trackInfoEnabled and then inverts the flag,
 * so repeated runs make the view blink; true shows it now and hides it next time.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class Radio2BlinkTask implements Runnable {
    final Radio56874 radio;

    Radio2BlinkTask(Radio56874 radio) {
        super();
        this.radio = radio;
    }

    public final void run() {
        if(this.radio.currentTimeView != null) {
            if(this.radio.trackInfoEnabled) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            boolean trackInfoEnabled = !this.radio.trackInfoEnabled;
            this.radio.trackInfoEnabled = trackInfoEnabled;
        }
    }
}
