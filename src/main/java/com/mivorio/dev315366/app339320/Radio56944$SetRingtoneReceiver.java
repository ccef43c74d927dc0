/*
 * Listens for the ringtone service's success and error broadcasts on behalf of a Radio56944 host;
 * each action is matched, but neither branch changes the host or shows anything.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56944$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56944 host;

    public Radio56944$SetRingtoneReceiver(Radio56944 activity) {
        super();
        this.host = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
