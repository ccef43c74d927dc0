/*
 * Broadcast receiver holding a Radio56942 reference; onReceive reads that reference and takes no
 * further action.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56942$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56942 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio56942 activity = this.activity;
	}
}
