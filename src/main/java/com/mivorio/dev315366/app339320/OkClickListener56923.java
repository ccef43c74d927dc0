package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button marks track info as no longer shown.
 */
final class OkClickListener56923 implements DialogInterface.OnClickListener {
    private final Radio56923 radio;

    OkClickListener56923(Radio56923 radio) {
        this.radio = radio;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only the flag is reset here; the which argument is ignored.
        radio.showingTrackInfo = false;
    }
}
