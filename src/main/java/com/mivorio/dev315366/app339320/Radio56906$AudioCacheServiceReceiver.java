/*
 * Broadcast receiver tied to the radio activity through a package-visible field, which onReceive
 * reads into a local.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56906$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56906 radio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio56906 radio = this.radio;
	}
}
