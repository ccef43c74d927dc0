/*
 * Receives the audio cache service's broadcasts, and on each one only calls the activity's static
 * cache-enabled check.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56918$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56918 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56918.isCacheEnabled();
    }
}
