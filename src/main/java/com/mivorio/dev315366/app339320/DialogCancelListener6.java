/*
 * Clears the showingTrackInfo flag on Radio56948 when the dialog this listens to is cancelled,
 * such as by the back key.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {

    final Radio56948 radio;

    DialogCancelListener6(Radio56948 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
