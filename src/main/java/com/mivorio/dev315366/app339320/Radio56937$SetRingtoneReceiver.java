/*
 * A broadcast receiver that Radio56937 registers for the ringtone service's RINGTONE_SET and ERROR
 * actions. It keeps a final link to the activity, and its onReceive only compares the action
 * without changing any state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56937$SetRingtoneReceiver
        extends BroadcastReceiver
{
    // Links back to parent
    final Radio56937 radio;

    public Radio56937$SetRingtoneReceiver(Radio56937 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
        }
    }

} /* end class Radio56937$SetRingtoneReceiver */
