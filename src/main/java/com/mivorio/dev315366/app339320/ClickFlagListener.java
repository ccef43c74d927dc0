/*
 * Clears Radio56920's showingTrackInfo flag on any button click in the dialog, whatever the which
 * value.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
    private final Radio56920 radio;

    ClickFlagListener(Radio56920 radio) {
        this.radio = radio;
    }

    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
