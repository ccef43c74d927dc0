package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog marks track info as no longer shown.
 */
final class TrackInfoCancelListener56918 implements DialogInterface.OnCancelListener {
    final Radio56918 radio;

    TrackInfoCancelListener56918(Radio56918 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // OK clears it through TrackInfoOkListener56918. Back or an outside touch comes here.
        radio.showingTrackInfo = false;
    }
}
