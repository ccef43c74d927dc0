/*
 * Receiver the radio activity registers for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; it recognises both actions but takes no step for either, so receipt changes nothing.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56926$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56926 activity;

    public Radio56926$SetRingtoneReceiver(Radio56926 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
