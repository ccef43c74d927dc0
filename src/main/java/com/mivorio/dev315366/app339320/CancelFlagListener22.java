package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * This class is used to mark the show flag to false when the track info dialog
 * is closed without clicking in it
 *
 * @see Radio56927
 */
final class CancelFlagListener22 implements DialogInterface.OnCancelListener {
    final Radio56927 radio;

    /**
     * Instantiates this listener with a reference to the radio activity.
     *
     * @param radio a reference to the radio activity
     */
    CancelFlagListener22(Radio56927 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Set the flag that tells us the dialog is not being displayed.
        radio.showingTrackInfo = false;
    }

} // CancelFlagListener22
