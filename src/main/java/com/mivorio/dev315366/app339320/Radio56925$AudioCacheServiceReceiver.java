/*
 * Broadcast receiver tied to the Radio56925 screen. Its onReceive only evaluates the static
 * usesAudioCache() flag, which returns false, and discards the result.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56925$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio56925 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio56925.usesAudioCache();
    }
}
