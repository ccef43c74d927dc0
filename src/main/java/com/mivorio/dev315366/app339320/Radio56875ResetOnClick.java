/*
 * Click listener that clears showingTrackInfo for any button, since the which argument is ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56875ResetOnClick implements DialogInterface.OnClickListener {
    final Radio56875 radio;

    Radio56875ResetOnClick(Radio56875 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
