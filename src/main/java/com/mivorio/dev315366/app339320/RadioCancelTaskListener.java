/*
 * When the attached dialog is cancelled, it cancels infoLoadTask, saves the playlist, hides the
 * refresh indicator and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelTaskListener implements DialogInterface.OnCancelListener
{
	RadioCancelTaskListener(Radio56883 radio)
	{
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog)
	{
		if (radio.infoLoadTask == null) return;
		
	    radio.infoLoadTask.cancel(true);
	    radio.savePlaylist();
	    radio.hideRefreshing();
	    radio.removeDialog(3);
	}
	
	private final Radio56883 radio;
}
