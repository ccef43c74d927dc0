/*
 * Any button press on the attached dialog clears showingTrackInfo; the which argument is ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickHandler56880 implements DialogInterface.OnClickListener
{
	final Radio56880 activity;

	DialogClickHandler56880(Radio56880 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
