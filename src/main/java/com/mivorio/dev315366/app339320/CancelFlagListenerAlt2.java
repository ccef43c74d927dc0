/*
 * Clears showingTrackInfo on a Radio56901 when the dialog this listener is attached to is
 * cancelled, for example with the back key. This keeps the flag in step with the dialog having
 * closed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelFlagListenerAlt2 implements DialogInterface.OnCancelListener {

    // Fields.............................................

    final Radio56901 radio;

    // Constructors.......................................

    CancelFlagListenerAlt2(Radio56901 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
