/*
 * Clears showingTrackInfo on Radio56892 for any dialog button press; the which argument is
 * ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioClickListenerAlt implements DialogInterface.OnClickListener {
    final Radio56892 activity;

    RadioClickListenerAlt(Radio56892 act) { activity = act; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
