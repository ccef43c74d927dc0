/*
 * When the dialog is cancelled, cancels the pending track-info task with interruption, forgets its
 * item and task, and removes dialog 3. It does nothing if no task is pending.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class CancelTaskDialogListener4 implements DialogInterface.OnCancelListener
{
	final Radio56907 radio;

	CancelTaskDialogListener4 (final Radio56907 radio) { this.radio = radio; }

	@Override
	public final void onCancel (final DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel (true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			@SuppressWarnings ("deprecation")
			final int dialogId = 3;
			radio.removeDialog (dialogId);
		}
	}
}
