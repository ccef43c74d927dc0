/*
 * Broadcast receiver that holds a package-visible Radio56917 reference; nothing in this class
 * assigns it, so whoever creates the receiver must set it.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56917$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56917 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio56917 localActivity = activity;
	}
}
