/*
 * Holds a reference to the radio activity for a cache-service broadcast; onReceive reads that
 * reference and takes no further action.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56880$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56880 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56880 radio = this.activity;
    }
}
