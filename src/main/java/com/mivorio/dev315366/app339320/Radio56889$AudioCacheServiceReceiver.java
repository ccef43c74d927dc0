package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver for cache service broadcasts; it takes no action.
 */
public class Radio56889$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * This reference is never set in this class.
	 */
	Radio56889 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
