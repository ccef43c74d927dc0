package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Backing out of the "getting track info" dialog cancels the running lookup.
 */
final class ProgressCancelListener56924 implements DialogInterface.OnCancelListener {
	private final Radio56924 radio;

	ProgressCancelListener56924(Radio56924 radio) {
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog) {
		// With no task running, the cancel only closes the dialog.
		if (radio.trackInfoTask != null) {
			// cancel(true) may interrupt the task's thread, and AsyncTask then skips
			// onPostExecute.
			radio.trackInfoTask.cancel(true);
			radio.pendingTrack = null;
			radio.trackInfoTask = null;
			// removeDialog discards the dialog, so it is rebuilt next time.
			radio.removeDialog(3);
		}
	}
}
