/*
 * Clears radio.showingTrackInfo when the dialog is cancelled, for example with the back key, so
 * the track info is no longer marked as showing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener {
    final Radio56896 radio;

    DialogCancelListener9(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
