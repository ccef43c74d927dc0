/*
 * Cancel listener that clears showingTrackInfo, the flag the callbacks set before showing dialog
 * 2.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56875ResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio56875 radio;

    Radio56875ResetOnCancel(Radio56875 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
