/*
 * Clears Radio56922's showingTrackInfo flag when the dialog this listener is set on gets
 * cancelled, and changes nothing else.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelFlagResetListener implements DialogInterface.OnCancelListener {
    private final Radio56922 radio;

    CancelFlagResetListener(Radio56922 radio) {
        this.radio = radio;
    }

    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
