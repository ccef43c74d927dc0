/*
 * When the progress dialog is cancelled, it cancels any running track info task, clears the
 * pending item and task reference, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56906CancelTaskListener implements DialogInterface.OnCancelListener
{

	final Radio56906 radio;
	
	Radio56906CancelTaskListener(Radio56906 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// With no task running, cancelling leaves every field untouched.
		if (this.radio.trackInfoTask != null)
		{
			this.radio.trackInfoTask.cancel(true);
			this.radio.pendingTrackItem = null;
			this.radio.trackInfoTask = null;
			this.radio.removeDialog(3);
		}
	}
}
