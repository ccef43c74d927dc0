package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache service events; it takes no action.
 */
public class Radio56911$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Never assigned in the code shown, so onReceive always returns immediately.
	 */
	Radio56911 radio;

	/**
	 * Copying the field into a local and checking it for null is the whole body. Nothing follows
	 * the check.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// onReceive takes no action even when the activity is set.
		Radio56911 rad = radio;
		if (rad == null) {
			return;
		}
		
	}

}
