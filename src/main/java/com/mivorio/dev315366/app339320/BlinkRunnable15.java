/*
 * Performs one blink step on the elapsed-time view. When hasPendingUpdate is true the view is
 * shown, otherwise it is hidden, and the flag then flips, so successive runs alternate. Nothing
 * happens while the view is null.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class BlinkRunnable15 implements Runnable {
    final Radio56904 radio;

    BlinkRunnable15(final Radio56904 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.hasPendingUpdate) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.hasPendingUpdate = radio.hasPendingUpdate ? false : true;
        }

    }
}
