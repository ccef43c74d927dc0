/*
 * When its dialog is cancelled with infoTask running, cancel(true) interrupts the task, infoTask
 * and pendingItem are cleared, the refresh spinner is hidden and dialog 3 removed; otherwise it
 * does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ProgressCancelListener56885 implements DialogInterface.OnCancelListener
{
	ProgressCancelListener56885(Radio56885 radio)
	{
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog)
	{
		if (radio.infoTask == null)
			return;
		radio.infoTask.cancel(true);
		radio.infoTask = null;
		radio.pendingItem = null;
		radio.hideRefreshSpinner();
		radio.removeDialog(3);
	}

	private final Radio56885 radio;
}
