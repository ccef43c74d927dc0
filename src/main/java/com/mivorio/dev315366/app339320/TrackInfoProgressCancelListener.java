/*
 * Cancelling this dialog stops the running track-info task, clears the pending item and task, and
 * removes dialog 3. When no task is set, it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio56919 radio;

	TrackInfoProgressCancelListener(Radio56919 radio)
	{
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			Radio56919.clearTrackInfoItem(radio);
			Radio56919.clearTrackInfoTask(radio);

			radio.removeDialog(3);
		}
	}
}
