/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio screen; both
 * branches are empty, so neither result changes anything on screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56894$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio56894 activity;

	public Radio56894$SetRingtoneReceiver(Radio56894 parent)
	{
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
