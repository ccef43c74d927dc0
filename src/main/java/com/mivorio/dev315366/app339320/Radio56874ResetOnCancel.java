/*
 * Cancel listener that clears showingTrackInfo, the flag the track-info callbacks set just before
 * showing dialog 2.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56874ResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio56874 radio;

    Radio56874ResetOnCancel(Radio56874 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
