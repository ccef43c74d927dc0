package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Backing out of the "getting track info" dialog cancels the running lookup.
 */
final class ProgressCancelListener56923 implements DialogInterface.OnCancelListener {
    private final Radio56923 radio;

    ProgressCancelListener56923(Radio56923 radio) {
        this.radio = radio;
    }

    public void onCancel(DialogInterface dialog) {
        // With no loader running, the cancel only closes the dialog.
        if (radio.trackInfoLoader != null) {
            // cancel(true) may interrupt the loader's thread, and AsyncTask then skips
            // onPostExecute.
            radio.trackInfoLoader.cancel(true);
            radio.pendingTrackItem = null;
            radio.trackInfoLoader = null;
            // removeDialog discards the dialog, so the next show rebuilds it.
            radio.removeDialog(3);
        }
    }
}
