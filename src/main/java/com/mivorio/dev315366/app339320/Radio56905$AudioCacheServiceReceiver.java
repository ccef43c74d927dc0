/*
 * Broadcast receiver that holds a Radio56905 reference; onReceive only copies that field into a
 * local variable.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56905$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56905 radio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio56905 radio = this.radio;
	}
}
