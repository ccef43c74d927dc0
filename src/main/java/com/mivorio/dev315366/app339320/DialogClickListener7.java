/*
 * Clears radio.showingTrackInfo when any dialog button is pressed; the which argument is not read.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListener7 implements DialogInterface.OnClickListener {
    final Radio56896 radio;

    DialogClickListener7(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
