/*
 * When its dialog is cancelled while a track load task exists, cancels that task, allowing its
 * thread to be interrupted, then clears the pending item and task and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TrackLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio56873 radio;

    TrackLoadCancelListener(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing happens, and dialog 3 is not removed either.
        if(this.radio.trackLoadTask != null) {
            this.radio.trackLoadTask.cancel(true);
            Radio56873.clearTrackInfoItem(this.radio);
            Radio56873.clearTrackLoadTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
