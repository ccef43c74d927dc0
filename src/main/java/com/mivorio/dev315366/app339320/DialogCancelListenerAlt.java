/*
 * Resets showingTrackInfo on Radio56949 to false when the attached dialog is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {

    final Radio56949 radio;

    DialogCancelListenerAlt(Radio56949 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
