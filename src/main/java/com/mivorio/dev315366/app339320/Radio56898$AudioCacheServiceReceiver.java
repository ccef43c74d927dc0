/*
 * A broadcast receiver that holds a reference to the activity; its onReceive ignores every intent
 * it gets.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56898$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio56898 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
