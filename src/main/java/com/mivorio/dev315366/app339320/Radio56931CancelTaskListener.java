/*
 * On dialog cancel, stops a running info lookup with interruption, forgets its pending item and
 * removes dialog 3. It does nothing if no lookup is running.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56931CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio56931 radio;

	Radio56931CancelTaskListener(Radio56931 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.radio.infoTask != null) {
			this.radio.infoTask.cancel(true);
			this.radio.infoTask = null;
			this.radio.pendingTrackItem = null;
			this.radio.removeDialog(3);
		}
	}
}
