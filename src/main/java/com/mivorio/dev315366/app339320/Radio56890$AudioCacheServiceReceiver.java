/*
 * Receives broadcasts for Radio56890; onReceive copies the activity field into a local and changes
 * no state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56890$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56890 activity;

	public void onReceive(Context paramContext, Intent paramIntent) {
		Radio56890 localAudioActivity = this.activity;
	}
}
