/*
 * Broadcast receiver that keeps a radio-activity reference; onReceive reads that field into a
 * local and changes no state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56884$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56884 activity;

	public void onReceive(Context context, Intent intent) {
		Radio56884 activity = this.activity;
	}
}
