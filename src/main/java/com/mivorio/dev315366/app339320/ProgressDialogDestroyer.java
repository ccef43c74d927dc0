package com.mivorio.dev315366.app339320;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that no track info could be fetched.
 */
final class ProgressDialogDestroyer implements Runnable {
    final Radio56918 radio;

    ProgressDialogDestroyer(Radio56918 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // removeDialog and Toast need the UI thread, which is why this comes as a Runnable to post
        // there.
        radio.removeDialog(Radio56918.DIALOG_PROGRESS);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
