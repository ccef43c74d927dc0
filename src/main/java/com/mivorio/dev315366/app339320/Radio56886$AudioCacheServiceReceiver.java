package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Kept for cache broadcasts, which this screen does not act on.
 */
public class Radio56886$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56886 activity;

    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
