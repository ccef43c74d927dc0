/*
 * Clears the track-info showing flag when any button of the dialog it is attached to is clicked.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickDismissListenerV2 implements DialogInterface.OnClickListener {
    final Radio56941 radio;

    DialogClickDismissListenerV2(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
