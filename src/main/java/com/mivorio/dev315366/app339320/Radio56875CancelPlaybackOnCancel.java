/*
 * On dialog cancel, stops a running trackInfoTask with interruption allowed, forgets it and the
 * pending item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56875CancelPlaybackOnCancel implements DialogInterface.OnCancelListener {
    final Radio56875 radio;

    Radio56875CancelPlaybackOnCancel(Radio56875 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);

            radio.pendingTrackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
