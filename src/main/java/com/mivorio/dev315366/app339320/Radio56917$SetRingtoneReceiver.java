/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions; it keeps the activity it was constructed with.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56917$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56917 activity;

	public Radio56917$SetRingtoneReceiver(Radio56917 activity) {
		this.activity = activity;	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
		}
	}
}
