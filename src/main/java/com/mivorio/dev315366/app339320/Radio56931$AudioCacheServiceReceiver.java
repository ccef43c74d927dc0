/*
 * A broadcast receiver with an activity field; its onReceive does nothing with the broadcasts it
 * gets.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56931$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio56931 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
