/*
 * Broadcast receiver tied to a Radio56932 activity; onReceive only copies that reference into a
 * local and changes no state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56932$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56932 radio;	

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio56932 tmp;
		
		tmp=radio;
	}
}
