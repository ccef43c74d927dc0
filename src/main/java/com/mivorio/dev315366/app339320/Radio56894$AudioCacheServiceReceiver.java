/*
 * Broadcast receiver for the radio screen; its onReceive body is empty, so any intent it receives
 * changes nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56894$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio56894 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
