/*
 * Broadcast receiver that the activity registers in onStart and unregisters in onStop for the
 * ringtone service's RINGTONE_SET and ERROR actions. It compares the incoming action against both,
 * and neither branch takes any further step.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56875$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio56875 radio;
	
	public Radio56875$SetRingtoneReceiver(final Radio56875 radio) {
		
		super();
		
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context,
						  Intent intent) {
    	final String action = intent.getAction();
    	if("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		
			
    	} else if("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
    		
    		
    	}
	}
}
