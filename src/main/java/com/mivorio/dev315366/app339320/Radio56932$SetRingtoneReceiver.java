/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity. Both
 * branches are empty, so a delivery changes no state; the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56932$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56932 radio;
	
	public Radio56932$SetRingtoneReceiver(Radio56932 radio) {
		super();
		this.radio=radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		
        action=intent.getAction();
        if("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// Nothing to do.
        } else if("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        	// Nothing to do.
        }
	}
}
