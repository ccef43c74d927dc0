/*
 * Receives the ringtone-set and ringtone-error broadcasts from SetRingtoneService for the radio
 * list activity; neither branch takes any action, so no outcome changes the screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56936$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56936 activity;

	public Radio56936$SetRingtoneReceiver(Radio56936 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
