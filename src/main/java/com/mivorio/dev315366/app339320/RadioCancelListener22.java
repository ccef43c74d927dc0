/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled; the
 * track-info callbacks set that flag before showDialog(2).
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelListener22 implements DialogInterface.OnCancelListener
{
	RadioCancelListener22(Radio56884 radio)
	{
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog)
	{
	    radio.showingTrackInfo = false;
	}
	
	private final Radio56884 radio;
}
