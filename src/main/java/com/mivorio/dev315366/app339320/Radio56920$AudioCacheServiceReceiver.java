package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered anywhere on this screen; its handler does nothing.
 */
public class Radio56920$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56920 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
