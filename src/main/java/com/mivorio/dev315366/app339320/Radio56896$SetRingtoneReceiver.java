/*
 * Listens, for the radio list activity, to the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56896$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio56896 owner;

	public Radio56896$SetRingtoneReceiver(Radio56896 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
		}
	}
}
