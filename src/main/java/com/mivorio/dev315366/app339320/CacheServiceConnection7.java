/*
 * Connects Radio56928 to the audio cache service: on connect it stores the service, sets
 * cacheBound and queues loading of the activity's cache file. Disconnect clears both, so code that
 * checks audioCacheService for null skips cache work.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection
{
    final Radio56928 radio;

    CacheServiceConnection7(Radio56928 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        // The load is only queued and runs later inside the cache service.
        radio.audioCacheService.queueLoad("Radio56928_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
