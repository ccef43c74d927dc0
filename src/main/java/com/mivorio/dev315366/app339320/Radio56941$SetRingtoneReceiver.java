/*
 * Receiver for the ringtone service's success and error broadcasts. Both branches of onReceive are
 * empty, so a finished or failed ringtone request changes nothing on screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56941$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56941 radio;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action;

        action = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    /**
     * Stores the activity passed in when onStart registers the receiver.
     */
    public Radio56941$SetRingtoneReceiver(Radio56941 radio) {
        this.radio = radio;
    }
}
