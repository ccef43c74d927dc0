/*
 * Cancelling the dialog this is set on clears the screen's showingTrackInfo flag.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelHandler56880 implements DialogInterface.OnCancelListener
{
	final Radio56880 activity;

	DialogCancelHandler56880(Radio56880 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
