/*
 * Click handler for a Radio56903 dialog. Any button press, whatever which holds, resets
 * showingTrackInfo to false.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
    final Radio56903 radio;

    DialogOkListener2(final Radio56903 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
