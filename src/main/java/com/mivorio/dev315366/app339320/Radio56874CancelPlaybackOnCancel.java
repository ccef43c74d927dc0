/*
 * On dialog cancel, stops a running track-info loader with interruption allowed, forgets it and
 * the pending item, and removes dialog 3; with no loader it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56874CancelPlaybackOnCancel implements DialogInterface.OnCancelListener {
    final Radio56874 radio;

    Radio56874CancelPlaybackOnCancel(Radio56874 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);

            radio.pendingTrackInfoItem = null;
            radio.trackInfoLoader = null;
            radio.removeDialog(3);
        }
    }
}
