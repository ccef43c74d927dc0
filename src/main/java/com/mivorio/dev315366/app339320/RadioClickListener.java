/*
 * Clears showingTrackInfo on Radio56891 for any dialog button press; the which argument is
 * ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioClickListener implements DialogInterface.OnClickListener {
    final Radio56891 activity;

    RadioClickListener(Radio56891 act) { activity = act; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
