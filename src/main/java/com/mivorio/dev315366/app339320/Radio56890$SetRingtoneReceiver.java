/*
 * Receives the SetRingtoneService result broadcasts that the activity registers in onStart;
 * onReceive compares the action with the RINGTONE_SET and ERROR names and changes no state in
 * either case.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56890$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56890 activity;

	public Radio56890$SetRingtoneReceiver(Radio56890 paramAudioActivity) {
		this.activity = paramAudioActivity;
	}

	public void onReceive(Context paramContext, Intent paramIntent) {
		String action = paramIntent.getAction();
		if (!("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET"
				.equals(action)))
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR"
					.equals(action))
				;
	}
}
