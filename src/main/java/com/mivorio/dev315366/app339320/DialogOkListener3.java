/*
 * Clears the radio screen's showingTrackInfo flag when any button of the dialog is clicked,
 * whatever the value of which.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogOkListener3 implements android.content.DialogInterface.OnClickListener
{
	final Radio56907 radio;

	DialogOkListener3(final Radio56907 radio)
	{ this.radio = radio; }

	public final void onClick(final DialogInterface dialog, final int which)
	{
		radio.showingTrackInfo = false;
	}
}
