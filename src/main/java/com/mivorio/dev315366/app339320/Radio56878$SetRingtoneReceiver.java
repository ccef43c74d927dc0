/*
 * Broadcast receiver tied through its constructor to the Radio56878 activity, which registers it
 * in onStart for SetRingtoneService's result actions and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56878$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56878 activity;
	
	public Radio56878$SetRingtoneReceiver(Radio56878 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(@SuppressWarnings("unused") Context context, Intent intent) {
		String action = intent.getAction();
		
		// Actions are matched by exact string, and neither branch changes the activity.
		if("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else
		if("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
