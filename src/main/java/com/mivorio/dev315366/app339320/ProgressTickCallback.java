package com.mivorio.dev315366.app339320;

import android.view.View;

/**
 * Each run flips the elapsed-time view between visible and invisible, so it blinks.
 */
final class ProgressTickCallback implements Runnable {
    final Radio56918 radio;

    ProgressTickCallback(Radio56918 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrent != null) {
            // extraFlag holds the visibility for this run and is flipped afterwards. Without the
            // view it stays put.
            radio.timeCurrent.setVisibility(radio.extraFlag ? View.VISIBLE : View.INVISIBLE);
            radio.extraFlag = !radio.extraFlag;
        }
    }
}
