/*
 * Clears Radio56879's showingTrackInfo flag when a dialog button is clicked, the click counterpart
 * of DismissCancelListener doing the same.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DismissClickListener
implements DialogInterface.OnClickListener {
    final Radio56879 radio;

    DismissClickListener(Radio56879 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.radio.showingTrackInfo = false;
    }
}
