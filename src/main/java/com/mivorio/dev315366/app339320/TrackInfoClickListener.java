/*
 * Clears the screen's showingTrackInfo flag when any button of its dialog is clicked; which button
 * is ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TrackInfoClickListener implements DialogInterface.OnClickListener {
    final Radio56873 radio;

    TrackInfoClickListener(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
