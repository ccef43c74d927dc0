/*
 * Resets showingTrackInfo on Radio56949 to false when a button of the attached dialog is clicked;
 * the button index is ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {

    final Radio56949 radio;

    DialogClickListenerAlt(Radio56949 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
