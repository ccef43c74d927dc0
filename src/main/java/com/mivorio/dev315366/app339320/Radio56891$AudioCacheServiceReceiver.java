/*
 * Broadcast receiver for the radio activity whose onReceive only calls the static
 * Radio56891.isCacheEnabled check and does nothing else.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56891$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56891 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56891.isCacheEnabled();
    }
}
