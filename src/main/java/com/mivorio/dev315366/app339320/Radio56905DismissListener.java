/*
 * Cancelling the attached dialog, for example with back, clears Radio56905.showingTrackInfo, just
 * as a button click does.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56905DismissListener implements DialogInterface.OnCancelListener
{

	final Radio56905 radio;
	
	Radio56905DismissListener(Radio56905 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

}
