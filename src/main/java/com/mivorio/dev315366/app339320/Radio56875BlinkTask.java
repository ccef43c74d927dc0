/*
 * Toggles timeCurrentText between visible and invisible on each run and does nothing when the view
 * is null; placeholderFlag true means the next run shows it.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

final class Radio56875BlinkTask implements Runnable {
    final Radio56875 radio;

    Radio56875BlinkTask(Radio56875 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentText == null)
            return;

        if (radio.placeholderFlag)
            radio.timeCurrentText.setVisibility(View.VISIBLE);
        else
            radio.timeCurrentText.setVisibility(View.INVISIBLE);

        radio.placeholderFlag = !radio.placeholderFlag;
    }
}
