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
    /**
     * Binds the cache service and starts loading its saved state.
     */
    final Radio56935 radio;

    CacheServiceConnection56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        radio.cacheConnected = true;
        // Loading is queued right after connecting; the file name is fixed for this activity.
        radio.audioCacheService.queueLoad("Radio56935_cache.dat");
        Radio56935.access$4400();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Clears the flag and runs the follow-up calls when the service goes away unexpectedly.
        radio.cacheConnected = false;
        Radio56935.access$7100(radio);
        Radio56935.access$4400();
    }
}
