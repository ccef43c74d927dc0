package com.mivorio.dev315366.app339320;

/**
 * Flashes the current time view: each run flips it between visible (0) and invisible (4).
 */
final class BlinkRunnable56945 implements Runnable {

    final Radio56945 radio;

    BlinkRunnable56945(Radio56945 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.timeCurrentView != null) {
            int visibility = 4;
            if(this.radio.pendingAction) {
                visibility = 0;
            }

            this.radio.timeCurrentView.setVisibility(visibility);
            // The flag is inverted after use, so the view changes state on every call.
            this.radio.pendingAction = (this.radio.pendingAction ? false : true);
        }
    }
}
