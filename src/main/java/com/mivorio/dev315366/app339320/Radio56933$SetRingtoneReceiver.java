/*
 * Receives the ringtone service's success and error broadcasts between onStart and onStop; both
 * branches are empty, so neither outcome changes the screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56933$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio56933 activity;

    /**
     * The activity reference is stored but not read by the handler below.
     */
    public Radio56933$SetRingtoneReceiver(Radio56933 radio56933)
    {
        activity = radio56933;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Ringtone results are not reported to the user here.
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action))
        {

        }
        else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action))
        {

        }
    }
}
