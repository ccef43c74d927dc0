/*
 * A click on any of the dialog's buttons, whichever one it is, sets Radio56882's showingTrackInfo
 * to false.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickHandler56882 implements DialogInterface.OnClickListener
{
	final Radio56882 activity;

	DialogClickHandler56882(Radio56882 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
