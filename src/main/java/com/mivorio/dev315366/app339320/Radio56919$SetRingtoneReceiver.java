/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop. Both actions are recognised and take no
 * action here.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56919$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56919 radio;

    public Radio56919$SetRingtoneReceiver(Radio56919 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No action needed.
        }
        else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
            // No action needed.
        }
    }
}
