/*
 * Pressing any button of the attached dialog clears showingTrackInfo on the Radio56881 screen,
 * whatever which is.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickHandlerAlt implements DialogInterface.OnClickListener
{
	final Radio56881 activity;

	DialogClickHandlerAlt(Radio56881 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
