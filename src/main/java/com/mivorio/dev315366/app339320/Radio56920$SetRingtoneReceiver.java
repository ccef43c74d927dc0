/*
 * Receives the ringtone service's success and error broadcasts. The activity registers it in
 * onStart and unregisters it in onStop. Both actions are matched, and neither changes any state or
 * view.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56920$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56920 activity;

    public Radio56920$SetRingtoneReceiver(Radio56920 activity) {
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
