package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from SetRingtoneService.
 */
public class Radio56874$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56874 activity;
	
	/**
	 * Creates a broadcast receiver to respond to ringtone setting notifications 
	 * @param activity The activity that created the broadcast receiver
	 */
	public Radio56874$SetRingtoneReceiver(Radio56874 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context siteContext, Intent intent) {
		String action = intent.getAction();
		
		// Both the success and error broadcasts are received but take no action.
		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
