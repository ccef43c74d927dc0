/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio56925 screen,
 * which registers it in onStart. Neither branch takes any action, so these results have no visible
 * effect on the screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56925$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56925 radio;

    public Radio56925$SetRingtoneReceiver(Radio56925 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
