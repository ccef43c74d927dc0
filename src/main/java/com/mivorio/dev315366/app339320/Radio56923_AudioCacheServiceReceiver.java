/*
 * Broadcast receiver holding a reference to the radio activity; its onReceive reads that reference
 * and takes no action on the intents it is given.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56923_AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio56923 radio;
	
	/*
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @SuppressWarnings("unused")
    @Override
	public void onReceive(Context context, Intent intent) {
		Radio56923 activity = radio;
	}
}
