/*
 * Receiver that the activity registers in onStart for the ringtone service's RINGTONE_SET and
 * ERROR actions and unregisters in onStop; it holds the activity given to its constructor and
 * matches each incoming action by name.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56885$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio56885 activity;

    public Radio56885$SetRingtoneReceiver(Radio56885 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET"
                .equals(intentAction)) {
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(intentAction)) {
        }
    }
}
