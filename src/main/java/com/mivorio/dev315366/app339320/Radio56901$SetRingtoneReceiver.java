/*
 * Receives the ring-tone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * for in onStart and drops in onStop; each branch matches its action and takes no further step.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56901$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio56901 radio;

    public Radio56901$SetRingtoneReceiver(Radio56901 radio) {
        super();

        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
