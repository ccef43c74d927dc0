package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver used to receive status broadcasts from the SetRingtoneService.
 */
public class Radio56889$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio56889 radio;

	public Radio56889$SetRingtoneReceiver(Radio56889 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Both actions are received but not acted on.
		if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// No action is taken when the ringtone is set.
		}
		else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action))
		{
			// No action is taken on errors.
		}
	}
}
