/*
 * When the dialog is cancelled while a track-info lookup task exists, the task is cancelled with
 * interruption, the display is reset, the task reference is cleared and dialog 3 is removed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
	final Radio56914 radio;

	CancelTaskOnCancelListener2(Radio56914 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio56914.resetTrackInfoDisplay(radio);
			Radio56914.clearTrackInfoTask(radio);
			radio.removeDialog(3);
		}
	}
}
