/*
 * A click on any of the dialog's buttons, with the which value ignored, clears Radio56945's
 * showingTrackInfo so track info counts as no longer shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListener56945 implements DialogInterface.OnClickListener {

    final Radio56945 radio;

    DialogClickListener56945(Radio56945 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
