/*
 * Broadcast receiver that holds a Radio56875 reference; its onReceive makes no change for any
 * intent it is given.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56875$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio56875 radio;
	
	@Override
	public void onReceive(final Context context,
						  final Intent intent) {		  
	}

}
