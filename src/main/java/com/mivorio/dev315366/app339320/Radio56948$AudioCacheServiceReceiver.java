/*
 * Broadcast receiver whose onReceive only copies its activity field into a local and changes
 * nothing; its constructor does not set that field.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56948$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56948 activity;

    public Radio56948$AudioCacheServiceReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56948 radio56948 = this.activity;
    }
}
