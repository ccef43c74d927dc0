/*
 * Tracks the cache service for Radio56877. On connect it stores the AudioCacheService from the
 * binder, sets playerReady and queues the load of Radio56877_cache.dat; on disconnect it clears
 * both fields.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionC
    implements ServiceConnection
{

    CacheServiceConnectionC(Radio56877 radio56877)
    {
        radio = radio56877;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.playerReady = true;
        // queueLoad is called through the field assigned just above, so the assignment has to come
        // first.
        radio.audioCacheService.queueLoad("Radio56877_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.playerReady = false;
        // The cache entries of the service that has gone away are dropped.
        radio.audioCacheService = null;
    }

    final Radio56877 radio;
}
