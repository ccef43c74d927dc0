package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This is the ServiceConnection that is used to create a binding to
 * the AudioCacheService service. See bindService for details
 * 
 * @see Radio56927#bindService
 */
final class CacheServiceConnection6 implements ServiceConnection {
    final Radio56927 radio;

    /**
     * Instantiates this connection from the radio activity
     * @param radio a reference to the radio activity
     */
    CacheServiceConnection6(Radio56927 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Cast the IBinder and get the AudioCacheService instance
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        // The cache data is loaded as soon as the service connects, so later refreshes can see the
        // cached items.
        radio.cacheService.queueLoad("Radio56927_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // State tied to the cache service that has gone away is dropped.
        radio.cacheService = null;
    }

} // CacheServiceConnection6
