/*
 * Receives cache-service broadcasts for a Radio56882 screen; onReceive only copies the activity
 * field into a local and changes nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56882$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56882 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio56882 activity = this.activity;
	}
}
