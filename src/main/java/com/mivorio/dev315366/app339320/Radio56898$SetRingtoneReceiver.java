/*
 * Tells the two SetRingtoneService result broadcasts, success and error, apart by action and does
 * nothing for either. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56898$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio56898 radio;
	
	public Radio56898$SetRingtoneReceiver(Radio56898 radio)
	{
		this.radio = radio;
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
