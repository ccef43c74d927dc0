/*
 * Clears showingTrackInfo on a Radio56900 when any dialog button is clicked. The button index is
 * ignored, so every button has the same effect.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClickFlagListener5 implements DialogInterface.OnClickListener {

    // Fields.............................................

    final Radio56900 radio;

    // Constructors.......................................

    ClickFlagListener5(Radio56900 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        radio.showingTrackInfo = false;
    }
}
