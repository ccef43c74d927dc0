/*
 * Broadcast receiver that keeps a reference to the radio activity; onReceive only copies that
 * reference into a local and changes nothing else.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56938$AudioCacheServiceReceiver extends
	BroadcastReceiver {
	Radio56938 radio;

	@Override
	public void onReceive(
		Context context,
		Intent intent) {
		// Cache events are not acted on.
		Radio56938 activity = radio;
	}

}
