package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track info lookup and forgets its item.
 */
final class ProgressCancelListener56916 implements DialogInterface.OnCancelListener {
	final Radio56916 radio;

	ProgressCancelListener56916(Radio56916 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task running, the cancel only closes the dialog.
		if (radio.infoTask != null) {
			// cancel(true) may interrupt the task's thread, and AsyncTask then skips
			// onPostExecute.
			radio.infoTask.cancel(true);
			Radio56916.resetTrackInfoDisplay(radio);
			Radio56916.clearTrackInfoTask(radio);
			// removeDialog discards the dialog, so it is rebuilt next time.
			radio.removeDialog(3);
		}
	}
}
