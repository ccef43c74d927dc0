package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone-set and error broadcasts. Both actions are received
 * without any effect on the activity.
 */
public class Radio56891$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56891 activity;

    public Radio56891$SetRingtoneReceiver(Radio56891 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ASSERTION: Callbacks should only happen via named filters
        // so do not code checks for intent.getAction() == null.
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
