/*
 * Clears the screen's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TrackInfoCancelListener56873 implements DialogInterface.OnCancelListener {
    final Radio56873 radio;

    TrackInfoCancelListener56873(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
