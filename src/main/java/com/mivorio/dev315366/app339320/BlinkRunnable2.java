package com.mivorio.dev315366.app339320;

/**
 * Flashes the current time view: each run flips it between visible (0) and invisible (4).
 */
final class BlinkRunnable2 implements Runnable {

    final Radio56946 radio;

    BlinkRunnable2(Radio56946 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.currentTimeView != null) {
            int visibility = 4;
            if(this.radio.infoEnabled) {
                visibility = 0;
            }

            this.radio.currentTimeView.setVisibility(visibility);
            // The flag is inverted after use, so the view changes state on every call.
            this.radio.infoEnabled = (this.radio.infoEnabled ? false : true);
        }
    }
}
