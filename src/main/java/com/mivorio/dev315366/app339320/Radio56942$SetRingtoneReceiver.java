/*
 * Receives SetRingtoneService broadcasts for Radio56942; both RINGTONE_SET and ERROR are matched,
 * but neither leads to any action.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56942$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56942 activity;

	public Radio56942$SetRingtoneReceiver(Radio56942 activity) {
	    super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
