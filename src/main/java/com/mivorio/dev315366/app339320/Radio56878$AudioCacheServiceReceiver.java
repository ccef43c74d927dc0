/*
 * Broadcast receiver with a package-visible Radio56878 activity field; each onReceive call copies
 * that field into a local and returns.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56878$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56878 activity;
	
	@SuppressWarnings("unused")
	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio56878 activity = this.activity;
	}

}
