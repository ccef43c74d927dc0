/*
 * Clears Radio56879's showingTrackInfo flag when the dialog is cancelled, so the track info no
 * longer counts as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DismissCancelListener
implements DialogInterface.OnCancelListener {
    final Radio56879 radio;

    DismissCancelListener(Radio56879 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
