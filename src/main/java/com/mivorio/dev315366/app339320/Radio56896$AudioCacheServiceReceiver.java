package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an owner field but takes no action on cache broadcasts.
 */
public class Radio56896$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio56896 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity.
	}
}
