/*
 * When the dialog is cancelled while a Radio56903 track-info loader exists, it calls cancel(true)
 * on the loader, clears the screen's references and removes dialog 3. Without a loader, it does
 * nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TaskCancelListener5 implements DialogInterface.OnCancelListener {
    final Radio56903 radio;

    TaskCancelListener5(final Radio56903 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.clearTrackInfoReference();
            radio.clearTrackInfoLoader();
            radio.removeDialog(3);
        }
    }
}
