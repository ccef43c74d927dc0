package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of the ringtone service; it takes no action.
 */
public class Radio56911$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Kept so the activity can be reached from onReceive. The handlers for both the tone-set and
	 * error actions are currently empty.
	 */
	final Radio56911 radio;

	/**
	 * Creates a new instance of a receiver for the specified activity.
	 * 
	 * @param activity
	 *            The activity this receiver belongs to.
	 */
	public Radio56911$SetRingtoneReceiver(Radio56911 activity) {
		super();
		radio = activity;
	}

	/**
	 * Called on the main thread for each RINGTONE_SET or ERROR broadcast. It returns without any
	 * effect.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Both actions are matched but no result is shown to the user.
		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {

		}
		
	}
    	
}
