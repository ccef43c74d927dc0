/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, so the activity stops
 * treating track info as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final Radio56902 radio;

    CancelDialogListener(Radio56902 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
