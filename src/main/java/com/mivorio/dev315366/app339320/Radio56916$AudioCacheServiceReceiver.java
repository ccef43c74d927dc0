package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast Receiver class receives broadcasts when audio cache state changes.
 */
public class Radio56916$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio56916 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
