/*
 * A broadcast receiver for the radio activity whose onReceive copies its activity field into a
 * local and does nothing else.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56903$AudioCacheServiceReceiver
extends BroadcastReceiver {
    Radio56903 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56903 activity = this.activity;
    }
}
