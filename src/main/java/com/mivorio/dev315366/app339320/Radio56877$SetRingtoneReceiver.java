/*
 * Receiver for the ringtone service's success and error broadcasts; the activity registers it in
 * onStart and unregisters it in onStop, and it tells the two actions apart without changing any
 * state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56877$SetRingtoneReceiver extends BroadcastReceiver {
		
		final Radio56877 activity;
		
		public Radio56877$SetRingtoneReceiver(Radio56877 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
