/*
 * Cancelling the attached dialog, for example with back, clears Radio56906.trackInfoDialogShown,
 * just as a button click does.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56906DismissListener implements DialogInterface.OnCancelListener
{

	final Radio56906 radio;
	
	Radio56906DismissListener(Radio56906 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		radio.trackInfoDialogShown = false;
	}

}
