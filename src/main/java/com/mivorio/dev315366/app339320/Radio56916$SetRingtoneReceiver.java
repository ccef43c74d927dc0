/*
 * Keeps the activity passed to its constructor. On each broadcast it compares the action with the
 * ringtone service's set and error actions, and neither outcome changes the activity or its views.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from SetRingtoneService.
 */
public class Radio56916$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio56916 radio;

	/**
	 * @param radio
	 */
	public Radio56916$SetRingtoneReceiver(Radio56916 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
		}
	}
}
