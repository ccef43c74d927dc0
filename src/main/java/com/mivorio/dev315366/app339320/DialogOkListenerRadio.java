/*
 * Click handler for a Radio56904 dialog that ignores which button was pressed and marks the track
 * info as no longer showing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogOkListenerRadio implements DialogInterface.OnClickListener {
    final Radio56904 radio;

    DialogOkListenerRadio(final Radio56904 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
