/*
 * A receiver tied to the Radio56899 screen for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; onReceive reads the action but changes nothing for either.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56899$SetRingtoneReceiver
    extends BroadcastReceiver {

    /**
     * It is set at construction; onReceive never reads it.
     */
    final Radio56899 radio;

    
    public Radio56899$SetRingtoneReceiver(Radio56899 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action =
            intent.getAction();
        // neither broadcast triggers any action here
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
