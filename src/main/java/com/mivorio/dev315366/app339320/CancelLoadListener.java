package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * This class is used to cancel loading the track info when the loading dialog
 * is cancelled
 *
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Radio56926 radio;

    /**
     * Instantiates this listener with a reference to the radio activity.
     *
     * @param radio a reference to the radio activity
     */
    CancelLoadListener(Radio56926 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing is done, and the dialog stays in place, when no loader is running.
        if (radio.trackInfoLoader != null) {
            // cancel(true) may interrupt the loader thread; the dialog is removed last, after the
            // task is cleared.
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoLoader = null;
            radio.removeDialog(3);
        }
    }

} // CancelLoadListener
