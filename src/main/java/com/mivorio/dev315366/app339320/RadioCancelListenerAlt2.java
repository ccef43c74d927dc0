/*
 * Clears showingTrackInfo on Radio56892 when its dialog is cancelled, so the info dialog is no
 * longer flagged as showing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelListenerAlt2 implements DialogInterface.OnCancelListener {
    final Radio56892 activity;

    RadioCancelListenerAlt2(Radio56892 act) { activity = act; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
