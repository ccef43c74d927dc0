/*
 * Each run shows or hides timeCurrentView according to isAutoNext and then inverts the flag, so
 * repeated runs make the view blink; a null view stops the toggling.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class RadioBlinkTask implements Runnable {
    final Radio56873 radio;

    RadioBlinkTask(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void run() {
        if(this.radio.timeCurrentView != null) {
            if(this.radio.isAutoNext) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            boolean isAutoNext = !this.radio.isAutoNext;
            this.radio.isAutoNext = isAutoNext;
        }
    }
}
