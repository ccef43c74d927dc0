/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity passed to its
 * constructor, telling them apart by action; neither branch changes the activity or the screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56948$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56948 activity;

    public Radio56948$SetRingtoneReceiver(Radio56948 radio56948) {
        super();
        this.activity = radio56948;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
