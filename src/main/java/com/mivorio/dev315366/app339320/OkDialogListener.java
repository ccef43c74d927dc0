/*
 * A button click on the dialog clears the radio's showingTrackInfo flag, the same state change
 * CancelDialogListener makes on cancel.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
    final Radio56902 radio;

    OkDialogListener(Radio56902 activity) {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        radio.showingTrackInfo = false;
    }
}
