/*
 * Stores the bound cache service on the activity, marks it bound and asks it to queue loading of
 * the activity's cache file. On disconnect, both the flag and the reference are cleared.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 *
 * Service connection for cache service
 *
 */
final class CacheServiceConnection56935 implements ServiceConnection
{
    final Radio56935 radio;

    CacheServiceConnection56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.cacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        radio.cacheServiceBound = true;
        // This runs right after the assignment above, so cacheService is non-null here.
        radio.cacheService.queueLoad("Radio56935_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.cacheServiceBound = false;
        radio.cacheService = null;
    }
}
