/*
 * Broadcast receiver linked to a Radio56892 screen through its activity field, which onReceive
 * reads.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56892$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio56892 activity;
    
	@Override
	public void onReceive(Context context, Intent intent)
    {
	    Radio56892 local = this.activity;
	}
	
}
