/*
 * Receives a broadcast and only calls Radio56876.supportsAudioCache(), which returns false, so
 * handling one changes no activity, view or playback state.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56876$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio56876 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Radio56876 activity = this.activity;
        Radio56876.supportsAudioCache();
    }
}
