/*
 * Receives the RINGTONE_SET and ERROR broadcasts that Radio56886.onStart registers it for after
 * setAsRingtoneOrAlert has started SetRingtoneService. Neither action changes the screen, and the
 * activity stored by the constructor is not read.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56886$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56886 activity;

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing is shown when a ringtone was set
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
            // Nothing is shown on errors either
        }
    }

    public Radio56886$SetRingtoneReceiver(Radio56886 activity) {
        super();
        this.activity = activity;
    }
}
