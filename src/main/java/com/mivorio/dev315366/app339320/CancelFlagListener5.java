/*
 * Clears showingTrackInfo on a Radio56900 when the dialog this listener is attached to is
 * cancelled, for example with the back key. This keeps the flag in step with the dialog having
 * closed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelFlagListener5 implements DialogInterface.OnCancelListener {

    // Fields.............................................

    final Radio56900 radio;

    // Constructors.......................................

    CancelFlagListener5(Radio56900 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
