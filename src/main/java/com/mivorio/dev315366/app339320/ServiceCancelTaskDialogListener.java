/*
 * On dialog cancel, if a track-info task is running, cancels it with interruption, clears the
 * track item and the task, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ServiceCancelTaskDialogListener implements DialogInterface.OnCancelListener {

	final Radio56895 radio;

	ServiceCancelTaskDialogListener(Radio56895 paramRadio56895) {
		radio = paramRadio56895;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackItem = null;
			this.radio.trackInfoTask = null;
			this.radio.removeDialog(3);
		}
	}
}
