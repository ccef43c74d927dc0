/*
 * Radio56949 registers it in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts
 * and unregisters it in onStop. onReceive compares the action with those two names and does not
 * touch the activity it holds.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56949$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio56949 radio;

	public Radio56949$SetRingtoneReceiver(Radio56949 activity) {
		this.radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}
