/*
 * Receiver that Radio56928.onStart registers for SetRingtoneService's RINGTONE_SET and ERROR
 * broadcasts and that onStop unregisters; it holds the activity passed to its constructor.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56928$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56928 activity;

    public Radio56928$SetRingtoneReceiver(Radio56928 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action);
        }
    }
}
