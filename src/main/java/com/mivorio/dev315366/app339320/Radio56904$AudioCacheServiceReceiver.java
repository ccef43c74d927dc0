/*
 * Declares a broadcast receiver that carries a field for the radio activity; its onReceive handler
 * takes no action on any intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56904$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio56904 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
