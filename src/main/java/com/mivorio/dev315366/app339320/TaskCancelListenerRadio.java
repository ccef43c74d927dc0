/*
 * When a Radio56904 dialog is cancelled and trackInfoTask is set, the task gets cancel(true), both
 * track-info references are cleared and dialog 3 is removed. Otherwise nothing changes.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TaskCancelListenerRadio implements DialogInterface.OnCancelListener {
    final Radio56904 radio;

    TaskCancelListenerRadio(final Radio56904 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.clearTrackInfoReference();
            radio.clearTrackInfoLoader();
            radio.removeDialog(3);
        }
    }
}
