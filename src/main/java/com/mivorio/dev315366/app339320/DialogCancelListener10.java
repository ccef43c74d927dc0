/*
 * Clears the radio's showingTrackInfo flag when the dialog it is attached to is cancelled; it
 * writes only that field.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener10 implements DialogInterface.OnCancelListener {
    final Radio56899 radio;

    DialogCancelListener10(Radio56899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
