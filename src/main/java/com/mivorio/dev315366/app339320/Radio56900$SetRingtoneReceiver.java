/*
 * Listens for the ringtone service's success and error broadcasts for the activity it is built
 * with; both branches are empty, so neither result changes the screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56900$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio56900 radio;

    public Radio56900$SetRingtoneReceiver(Radio56900 r)
    {
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ( "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action) )
        {
        }
        else if ( "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action) )
        {
        }
    }
}
