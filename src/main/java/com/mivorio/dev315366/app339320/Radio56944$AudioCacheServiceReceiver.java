/*
 * Broadcast receiver tied to a Radio56944 host field; on each broadcast it reads the host and
 * takes no further action.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56944$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56944 host;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56944 activity = this.host;
    }
}
