/*
 * Clears Radio56925's showingTrackInfo flag when the track-info dialog is cancelled, such as by
 * the back key.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio56925 radio;

    ResetFlagOnCancelListener(Radio56925 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
