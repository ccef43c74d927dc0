/*
 * Links Radio56942 to the audio cache service. On connect, it stores the service, sets the bound
 * flag and queues the screen's fixed cache file for loading. On disconnect, it clears both the
 * flag and the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection
{
    final Radio56942    radio;

    CacheServiceConnection14(Radio56942 r)
    {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.bound = true;
        // The service was assigned just above, so it is non-null here. Each screen queues its own
        // named data file.
        radio.cacheService.queueLoad("Radio56942_cache.dat");
        Radio56942.getDefaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.bound = false;
        // Nulling the reference lets callers that check cacheService for null skip cache work.
        radio.cacheService = null;
        Radio56942.getDefaultRepeatMode();
    }
}
