/*
 * Broadcast receiver whose onReceive copies its package-visible activity field into a local and
 * takes no other action.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56883$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio56883 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

        final Radio56883 r = activity;
    }
}
