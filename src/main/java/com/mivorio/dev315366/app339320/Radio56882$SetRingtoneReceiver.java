/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio56882 screen;
 * onStart registers it and onStop unregisters it, and both branches are empty, so neither
 * broadcast changes anything.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56882$SetRingtoneReceiver extends BroadcastReceiver {
        final Radio56882 activity;

    public Radio56882$SetRingtoneReceiver(Radio56882 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
