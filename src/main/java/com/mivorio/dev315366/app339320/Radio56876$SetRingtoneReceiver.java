/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive matches those two
 * actions but runs nothing for either, so a result changes no activity state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56876$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio56876 activity;
    
    public Radio56876$SetRingtoneReceiver(final Radio56876 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action) || "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {}
    }
}
