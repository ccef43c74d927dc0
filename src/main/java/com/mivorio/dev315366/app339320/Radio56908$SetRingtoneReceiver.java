/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started.
 * Neither broadcast changes the UI.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56908$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56908 activity;
	
	public Radio56908$SetRingtoneReceiver(Radio56908 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update.
		} else if("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to update.
		}
	}
}
