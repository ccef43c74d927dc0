/*
 * Clears showingTrackInfo on a click in its dialog, whatever button index arrives in which.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListener8 implements DialogInterface.OnClickListener {
    final Radio56899 radio;

    DialogClickListener8(Radio56899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
