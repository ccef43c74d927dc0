/*
 * Receives broadcasts for the radio list screen; onReceive only calls the static cache check on
 * Radio56936 and changes no state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56936$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56936 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio56936.isCacheEnabled();
	}
}
