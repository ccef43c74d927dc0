/*
 * Broadcast receiver type that keeps a Radio56928 reference in a package-visible, non-final field
 * and defines no constructor of its own.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from AudioCacheService
 */
public class Radio56928$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56928 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
