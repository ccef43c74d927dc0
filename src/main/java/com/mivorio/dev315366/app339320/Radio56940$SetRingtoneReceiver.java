/*
 * Receives the ringtone service's two result broadcasts, success and error, which the Radio56940
 * activity registers it for in onStart; both actions are compared by exact string and neither
 * changes any state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56940$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56940 activity;

	public Radio56940$SetRingtoneReceiver(Radio56940 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the ringtone was set.
		} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
			// Errors are ignored.
		}
	}
};
