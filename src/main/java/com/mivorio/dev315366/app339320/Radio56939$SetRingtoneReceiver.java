/*
 * Receives the set-ringtone service's success and error broadcasts while the activity is started;
 * both actions are accepted and dropped without changing the activity. The activity registers it
 * in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56939$SetRingtoneReceiver extends BroadcastReceiver {
    public Radio56939$SetRingtoneReceiver(Radio56939 radio) {
        super();
        this.radio = radio;
    }
    final Radio56939 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do when the ringtone was set.
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
            // Ignore errors.
        }
    }
}
