package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from SetRingtoneService. Both outcomes are currently ignored, but the receiver
 * must stay registered for them.
 */
public class Radio56887$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56887 radio;

	public Radio56887$SetRingtoneReceiver(Radio56887 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// no feedback is shown once the sound is set
		}
		else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
			// errors from the ringtone service are ignored
		}
	}
}
