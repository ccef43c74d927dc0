/*
 * Clears Radio56925's showingTrackInfo flag when a dialog button is clicked, whichever button was
 * pressed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio56925 radio;

    ResetFlagOnClickListener(Radio56925 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
