/*
 * Receives the ringtone service's result broadcasts for the radio activity; onReceive compares the
 * action with the two result actions but updates no view or state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56903$SetRingtoneReceiver
extends BroadcastReceiver {
    final Radio56903 activity;

    public Radio56903$SetRingtoneReceiver(Radio56903 radio56903) {
        this.activity = radio56903;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String string = intent.getAction();
        // Neither broadcast triggers any action here.
        if (!"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(string)) {
            "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(string);
        }
    }
}
