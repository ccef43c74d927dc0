/*
 * Receives broadcasts but does nothing with them; onReceive ignores each intent and never touches
 * the activity reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56874$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56874 activity;
	
	@Override
	public void onReceive(Context siteContext, Intent intent) {
		// Cache broadcasts need no handling here
	}
	
}
