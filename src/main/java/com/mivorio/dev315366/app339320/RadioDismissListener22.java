/*
 * Click handler for a dialog button that clears showingTrackInfo; which is ignored, so every
 * button acts identically.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioDismissListener22 implements DialogInterface.OnClickListener
{
	RadioDismissListener22(Radio56884 radio)
	{
		this.radio = radio;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	    radio.showingTrackInfo = false;
	}

	private final Radio56884 radio;
}
