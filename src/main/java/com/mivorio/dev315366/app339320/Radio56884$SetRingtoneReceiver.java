/*
 * Matches the ring-tone service's RINGTONE_SET and ERROR broadcasts by action name; neither branch
 * changes the activity or any other state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56884$SetRingtoneReceiver extends BroadcastReceiver {

	public Radio56884$SetRingtoneReceiver(Radio56884 activity1)
	{
		activity = activity1;
	}

	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    /**
     * Passed in by the constructor; onReceive does not read it.
     */
    final  Radio56884 activity;
}
