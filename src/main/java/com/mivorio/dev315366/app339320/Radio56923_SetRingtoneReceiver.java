/*
 * Broadcast receiver for the ring-tone service's results, tied to the radio activity. onReceive
 * reads the action and compares it with the "ringtone set" and error action names, and changes
 * nothing in the activity.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56923_SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56923 radio;

	public Radio56923_SetRingtoneReceiver(Radio56923 activity) {
		radio = activity;
	}
	
	/*
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if( !"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action) ) {
			"com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
		}
	}
}
