/*
 * Receives broadcasts for the activity held in its field; its handler only reads that field and
 * the static caching switch.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56909$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56909 activity;
    @Override
	public void onReceive(Context context, Intent intent) {
        Radio56909 activity = this.activity;
        Radio56909.isCachingEnabled();
    }
}
