package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Processes broadcasts from the set ringtone service.
 */
public class Radio56922$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Registered in onStart and unregistered in onStop; success and error broadcasts both come
     * here but change nothing in the UI.
     */
    final Radio56922 activity;

    public Radio56922$SetRingtoneReceiver(Radio56922 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Handles the call back when a broadcast intent arrives.
     *
     * @param pContext The context.
     * @param pIntent The intent.
     */
    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        final String action = pIntent.getAction();
        if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to update
        } else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
            // nothing to update
        }
    }
}
