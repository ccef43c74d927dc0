/*
 * Broadcast receiver that holds a package-visible reference to the radio list activity and reads
 * that reference each time a broadcast arrives.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56885$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56885 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56885 activity = this.activity;
    }
}
