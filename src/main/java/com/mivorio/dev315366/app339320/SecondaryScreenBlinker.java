/*
 * Shows elapsedText when dialogLocked is true and hides it otherwise, then inverts dialogLocked,
 * so successive runs alternate; it never reposts itself.
 */
package com.mivorio.dev315366.app339320;

import android.view.View;

// Toggles the elapsed-time view on each run so that it blinks.
final class SecondaryScreenBlinker
implements Runnable {
    final Radio56880 radio;

    SecondaryScreenBlinker(Radio56880 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without the view, dialogLocked keeps its value.
        if (this.radio.elapsedText != null) {
            if (this.radio.dialogLocked) {
                this.radio.elapsedText.setVisibility(View.VISIBLE);
            } else {
                this.radio.elapsedText.setVisibility(View.INVISIBLE);
            }
            this.radio.dialogLocked = !this.radio.dialogLocked;
        }
    }
}
