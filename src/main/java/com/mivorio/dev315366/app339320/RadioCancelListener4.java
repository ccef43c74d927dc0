/*
 * Clears showingTrackInfo on Radio56891 when its dialog is cancelled, so the info dialog is no
 * longer flagged as showing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelListener4 implements DialogInterface.OnCancelListener {
    final Radio56891 activity;

    RadioCancelListener4(Radio56891 act) { activity = act; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
