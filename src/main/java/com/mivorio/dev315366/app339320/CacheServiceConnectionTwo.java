/*
 * Links Radio56943 to the audio cache service. On connect, it stores the service in
 * audioCacheService, marks serviceBound and queues that screen's cache file. On disconnect, it
 * resets the flag and the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo implements ServiceConnection
{
    final Radio56943    radio;

    CacheServiceConnectionTwo(Radio56943 r)
    {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        // audioCacheService was just set, so this call cannot hit a null reference from this
        // method.
        radio.audioCacheService.queueLoad("Radio56943_cache.dat");
        Radio56943.getDefaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
        // Once cleared, code that tests audioCacheService for null treats the cache as
        // unavailable.
        radio.audioCacheService = null;
        Radio56943.getDefaultRepeatMode();
    }
}
