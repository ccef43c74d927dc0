/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity given at
 * construction, matching each by its action string; the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56918$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56918 activity;

    public Radio56918$SetRingtoneReceiver(Radio56918 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if (
                "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
