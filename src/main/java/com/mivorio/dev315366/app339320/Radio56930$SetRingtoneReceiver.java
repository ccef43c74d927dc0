/*
 * Receives results from the ringtone service; the success action and the error action are both
 * accepted, and neither produces any visible effect or feedback for the user.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56930$SetRingtoneReceiver extends BroadcastReceiver
	{
		final Radio56930 activity;
		
		public Radio56930$SetRingtoneReceiver(Radio56930 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// Nothing to do
			}
			else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action))
			{
				// Nothing to do
			}
		}
	}
