/*
 * Receives the ringtone service's result broadcasts for the radio activity and matches the action
 * against the ringtone-set and error actions; it keeps the activity it was built with.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56906$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56906 radio;

	public Radio56906$SetRingtoneReceiver(Radio56906 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
