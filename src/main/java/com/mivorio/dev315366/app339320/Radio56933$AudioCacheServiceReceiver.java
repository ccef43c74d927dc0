package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a back reference to the activity. onReceive ignores every broadcast.
 */
public class Radio56933$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio56933 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling in this activity.
    }
}
