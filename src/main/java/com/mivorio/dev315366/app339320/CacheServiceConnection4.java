/*
 * Binds Radio56922 to the AudioCacheService. On connect it stores the service, marks it bound and
 * queues a load of this screen's cache file. On disconnect it clears both the flag and the
 * reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    private final Radio56922 radio;

    CacheServiceConnection4(Radio56922 radio) {
        this.radio = radio;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheServiceBound = true;
        // This call goes through radio.audioCacheService, so it must come after the field is
        // assigned above.
        radio.audioCacheService.queueLoad("Radio56922_cache.dat");
    }

    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
    }
}
