/*
 * Listens for the two result broadcasts of the ringtone service, set and error, that setAsRingtone
 * can lead to. onReceive compares the action with both names and takes no further step for either.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56880$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56880 activity;

    public Radio56880$SetRingtoneReceiver(Radio56880 radio56880) {
        this.activity = radio56880;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
            return;
        }
        "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
    }
}
