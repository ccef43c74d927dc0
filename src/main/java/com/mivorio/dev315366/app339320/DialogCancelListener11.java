/*
 * Clears the Radio56903 screen's showingTrackInfo flag when the user cancels the dialog instead of
 * confirming it.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener11 implements DialogInterface.OnCancelListener {
    final Radio56903 radio;

    DialogCancelListener11(final Radio56903 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
