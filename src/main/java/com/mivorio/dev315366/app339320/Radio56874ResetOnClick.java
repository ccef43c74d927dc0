/*
 * Click listener that clears showingTrackInfo for any button, since the which argument is ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56874ResetOnClick implements DialogInterface.OnClickListener {
    final Radio56874 radio;

    Radio56874ResetOnClick(Radio56874 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
