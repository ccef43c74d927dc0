/*
 * Broadcast receiver that keeps a reference to the radio activity and takes no action on any
 * intent it receives.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56941$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56941 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to do.
    }
}
