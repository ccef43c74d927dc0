/*
 * Broadcast receiver that keeps a Radio56924 activity field; its onReceive takes no action for any
 * intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56924$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56924 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
