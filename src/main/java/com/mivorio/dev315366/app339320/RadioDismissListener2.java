/*
 * Click handler for a dialog button that clears showingTrackInfo; which is ignored, so every
 * button behaves the same.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioDismissListener2 implements DialogInterface.OnClickListener
{
	RadioDismissListener2(Radio56883 radio)
	{
		this.radio = radio;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	    radio.showingTrackInfo = false;
	}

	private final Radio56883 radio;
}
