/*
 * When the progress dialog is cancelled, it cancels any running info load, clears the pending item
 * and task reference, and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56905CancelTaskListener implements DialogInterface.OnCancelListener
{

	final Radio56905 radio;
	
	Radio56905CancelTaskListener(Radio56905 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (radio.infoLoadTask != null)
		{
			radio.infoLoadTask.cancel(true);
			radio.pendingTrackItem = null;
			radio.infoLoadTask = null;
			radio.removeDialog(3);
		}
	}

}
