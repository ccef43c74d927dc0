/*
 * Broadcast receiver that Radio56924 registers in onStart for the SetRingtoneService result
 * actions; it keeps the activity passed to its constructor and sorts incoming intents by action,
 * taking no further step for either one.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56924$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56924 activity;
	
	public Radio56924$SetRingtoneReceiver(Radio56924 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
