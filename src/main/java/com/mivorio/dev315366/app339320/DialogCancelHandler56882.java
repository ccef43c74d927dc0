/*
 * Cancelling the dialog this listens to sets Radio56882's showingTrackInfo to false, so track info
 * counts as no longer shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelHandler56882 implements DialogInterface.OnCancelListener
{
	final Radio56882 activity;

	DialogCancelHandler56882(Radio56882 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
