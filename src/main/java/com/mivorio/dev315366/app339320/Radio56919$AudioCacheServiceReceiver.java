/*
 * Receives a broadcast and responds only by calling Radio56919.cachingEnabled(), which returns
 * false; nothing is read from the intent.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56919$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56919 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56919.cachingEnabled();
    }
}
