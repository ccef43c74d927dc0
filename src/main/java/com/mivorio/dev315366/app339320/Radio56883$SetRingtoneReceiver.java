/*
 * Receives the SetRingtoneService broadcasts RINGTONE_SET and ERROR for the activity, which
 * registers it in onStart and unregisters it in onStop. onReceive matches each action, but both
 * branches are empty, so a received broadcast changes nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56883$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Activity passed in at construction; onReceive does not read it.
     */
    final Radio56883 activity;

    public Radio56883$SetRingtoneReceiver(Radio56883 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
