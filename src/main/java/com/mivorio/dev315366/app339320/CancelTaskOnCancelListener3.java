/*
 * Handles cancellation of the track-info wait dialog in Radio56925 by cancelling any running
 * track-info task, clearing its request state and removing dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener3 implements DialogInterface.OnCancelListener {
    final Radio56925 radio;

    CancelTaskOnCancelListener3(Radio56925 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // Without a pending task nothing is reset, and dialog 3 is not removed here.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.gettingTrackInfo = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
