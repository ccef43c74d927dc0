/*
 * Binds Radio56929 to the audio cache service. On connect it stores the service, sets bound and
 * queues a load of its cache file. On disconnect it resets both, so null checks on
 * audioCacheService skip cache work.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{
    final Radio56929 radio;

    CacheServiceConnectionAlt(Radio56929 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.bound = true;
        radio.audioCacheService.queueLoad("Radio56929_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.bound = false;
        radio.audioCacheService = null;
    }
}
