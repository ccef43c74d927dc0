package com.mivorio.dev315366.app339320;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; the task fields
 * are left unchanged.
 */
final class TrackInfoErrorRunnable4 implements Runnable {
	final Radio56939 owner;

	TrackInfoErrorRunnable4(Radio56939 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
