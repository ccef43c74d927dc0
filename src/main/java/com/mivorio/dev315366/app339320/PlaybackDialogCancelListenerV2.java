/*
 * Clears the track-info showing flag when the dialog is cancelled, such as with the back key.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class PlaybackDialogCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Radio56941 radio;

    PlaybackDialogCancelListenerV2(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
