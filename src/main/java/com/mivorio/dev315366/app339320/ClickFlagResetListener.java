/*
 * Clears Radio56922's showingTrackInfo flag on any button click in the dialog, whatever the which
 * value is.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClickFlagResetListener implements DialogInterface.OnClickListener {
    private final Radio56922 radio;

    ClickFlagResetListener(Radio56922 radio) {
        this.radio = radio;
    }

    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
