/*
 * Cancel handler for a Radio56904 dialog. Cancelling resets showingTrackInfo to false, just as the
 * confirm listener does.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListenerRadio implements DialogInterface.OnCancelListener {
    final Radio56904 radio;

    DialogCancelListenerRadio(final Radio56904 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
