/*
 * Broadcast receiver tied to one Radio56892 screen through its constructor. onStart registers it
 * for the ringtone-set and ringtone-error actions, and onStop unregisters it. onReceive reads the
 * intent's action and compares it with those two names.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56892$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio56892 activity;
    
    public Radio56892$SetRingtoneReceiver(Radio56892 activity)
    {
        this.activity = activity;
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
