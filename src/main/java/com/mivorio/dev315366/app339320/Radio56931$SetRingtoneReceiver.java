/*
 * A broadcast receiver that keeps a final reference to the activity passed in and does nothing
 * with the broadcasts it gets.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56931$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio56931 activity;
	
	public Radio56931$SetRingtoneReceiver(Radio56931 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
