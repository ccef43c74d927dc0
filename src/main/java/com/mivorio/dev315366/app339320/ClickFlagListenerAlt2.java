/*
 * Clears showingTrackInfo on a Radio56901 when any dialog button is clicked. The button index is
 * ignored, so every button has the same effect.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ClickFlagListenerAlt2 implements DialogInterface.OnClickListener {

    // Fields.............................................

    final Radio56901 radio;

    // Constructors.......................................

    ClickFlagListenerAlt2(Radio56901 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        radio.showingTrackInfo = false;
    }
}
