/*
 * If an info lookup is in flight, cancelling the dialog cancels it with interruption, clears
 * trackInfoItem and infoTask, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56932CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio56932 radio;

	Radio56932CancelTaskListener(Radio56932 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.radio.infoTask != null) {
			this.radio.infoTask.cancel(true);
			this.radio.infoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
