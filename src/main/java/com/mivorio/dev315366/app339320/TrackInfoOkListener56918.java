package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button marks track info as no longer shown.
 */
final class TrackInfoOkListener56918 implements DialogInterface.OnClickListener {
    final Radio56918 radio;

    TrackInfoOkListener56918(Radio56918 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Back or an outside touch is handled by TrackInfoCancelListener56918, with the same
        // effect.
        radio.showingTrackInfo = false;
    }
}
