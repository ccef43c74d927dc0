/*
 * Broadcast receiver whose handler only calls Radio56887.isCacheEnabled and ignores the result, so
 * a received intent changes nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56887$AudioCacheServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio56887.isCacheEnabled();
	}

	Radio56887 radio;
}
