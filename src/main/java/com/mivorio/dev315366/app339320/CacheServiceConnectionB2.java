/*
 * Connects Radio56876 to the cache service. On connect it stores the AudioCacheService taken from
 * the binder, sets playerReady, queues the load of Radio56876_cache.dat and calls showsSeekBar. On
 * disconnect it clears playerReady and the service field.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB2
    implements ServiceConnection
{

    CacheServiceConnectionB2(Radio56876 radio56876)
    {
        radio = radio56876;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.playerReady = true;
        radio.audioCacheService.queueLoad("Radio56876_cache.dat");
        Radio56876.showsSeekBar();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.playerReady = false;
        // The cache entries of the service that has gone away are dropped.
        radio.audioCacheService = null;
        Radio56876.showsSeekBar();
    }

    final Radio56876 radio;
}
