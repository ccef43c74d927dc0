package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track info lookup and forgets its item.
 */
final class ProgressCancelListener56918 implements DialogInterface.OnCancelListener {
    final Radio56918 radio;

    ProgressCancelListener56918(Radio56918 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no lookup running, the cancel only closes the dialog.
        if (radio.trackInfoTask != null) {
            // cancel(true) may interrupt the lookup's thread, and AsyncTask then skips
            // onPostExecute.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            // removeDialog discards the dialog, so the next showDialog builds it afresh.
            radio.removeDialog(Radio56918.DIALOG_PROGRESS);
        }
    }
}
