/*
 * Clears the showingTrackInfo flag on Radio56948 when any button of the dialog this listens to is
 * clicked, whichever one it is.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {

    final Radio56948 radio;

    DialogClickListener4(Radio56948 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
