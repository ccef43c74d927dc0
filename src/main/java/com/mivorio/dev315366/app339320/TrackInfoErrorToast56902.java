package com.mivorio.dev315366.app339320;

import android.widget.Toast;

/**
 * Shows an error toast after removing the progress dialog.
 */
final class TrackInfoErrorToast56902 implements Runnable {
    final Radio56902 radio;

    TrackInfoErrorToast56902(Radio56902 activity) {
        // Nothing else is reset here, so the track info fields keep their previous values.
        radio = activity;
    }

    @Override
    public final void run() {
        // The dialog is removed first so the toast is not hidden behind it.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
