/*
 * Closes the progress dialog (3) and tells the user, with a long toast, that the track info could
 * not be got.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorToast56882 implements Runnable
{
	final Radio56882 activity;

	TrackInfoErrorToast56882(Radio56882 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
