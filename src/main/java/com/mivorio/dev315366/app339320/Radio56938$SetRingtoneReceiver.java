/*
 * Receiver for the ringtone service's result broadcasts, registered by the radio activity in
 * onStart; it matches the success and error actions and changes no state for either.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56938$SetRingtoneReceiver extends
	BroadcastReceiver {
	final Radio56938 radio;

	public Radio56938$SetRingtoneReceiver(
		Radio56938 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(
		Context context,
		Intent intent) {
		String action = intent.getAction();
		// Both outcomes are matched so the registered filter's actions are accounted for; neither
		// leads to any UI change.
		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET"
			.equals(action)) {
			// Nothing to do.
		} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR"
			.equals(action)) {
			// Nothing to do.
		}
	}
}
