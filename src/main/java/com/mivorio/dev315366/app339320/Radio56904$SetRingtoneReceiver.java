/*
 * Receives the ringtone service's set and error broadcasts; the radio activity registers it in
 * onStart and unregisters it in onStop, and onReceive tells the two actions apart by name.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56904$SetRingtoneReceiver extends BroadcastReceiver {
		
		final Radio56904 activity;
		
		public Radio56904$SetRingtoneReceiver(Radio56904 activity2) {
			activity = activity2;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(intentAction)) {
			}
		}
		
	}
