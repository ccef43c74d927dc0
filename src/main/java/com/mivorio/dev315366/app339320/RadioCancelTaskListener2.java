/*
 * When the attached dialog is cancelled, it cancels trackInfoTask, saves the playlist, hides the
 * refresh progress and removes dialog 3. With no task it does nothing at all.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelTaskListener2 implements DialogInterface.OnCancelListener
{
	RadioCancelTaskListener2(Radio56884 radio)
	{
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask == null) return;
		
	    radio.trackInfoTask.cancel(true);
	    radio.savePlaylist();
	    radio.hideRefreshProgress();
	    radio.removeDialog(3);
	}
	
	private final Radio56884 radio;
}
