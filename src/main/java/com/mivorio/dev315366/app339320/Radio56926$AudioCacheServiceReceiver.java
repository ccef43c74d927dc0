/*
 * Broadcast receiver tied to the radio activity; on each broadcast it only reads the activity's
 * static audio-cache switch, so it updates no view or state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56926$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio56926 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio56926 activity2 = activity;
		Radio56926.usesAudioCache();
	}

}
