package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * This class is used to mark the show flag to false when the track info dialog
 * is closed by clicking the button
 * 
 * @see Radio56927
 */
final class ClickFlagListener22 implements DialogInterface.OnClickListener {
    final Radio56927 radio;

    /**
     * Instantiates this listener with a reference to the radio activity.
     *
     * @param radio a reference to the radio activity
     */
    ClickFlagListener22(Radio56927 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Set the flag that tells us the dialog is not being displayed    
        radio.showingTrackInfo = false;
    }

} // ClickFlagListener22
