/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity given to its
 * constructor, telling the two apart by comparing the action string.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56909$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56909 activity;
	public Radio56909$SetRingtoneReceiver(Radio56909 activity) {
		super();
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
