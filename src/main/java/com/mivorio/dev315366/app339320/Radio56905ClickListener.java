/*
 * A click on any button of the attached dialog clears Radio56905.showingTrackInfo, whatever the
 * which argument is.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class Radio56905ClickListener implements DialogInterface.OnClickListener
{

	final Radio56905 radio;
	
	Radio56905ClickListener(Radio56905 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}

}
