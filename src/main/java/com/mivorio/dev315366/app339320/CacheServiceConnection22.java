/*
 * Binds Radio56923 to the AudioCacheService. On connect it stores the service, marks it bound and
 * queues a load of this screen's cache file. On disconnect it clears both the flag and the
 * reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
    private final Radio56923 radio;

    CacheServiceConnection22(Radio56923 radio) {
        this.radio = radio;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheBound = true;
        // This call goes through radio.audioCacheService, so it must come after the field is
        // assigned above.
        radio.audioCacheService.queueLoad("Radio56923_cache.dat");
    }

    public void onServiceDisconnected(ComponentName className) {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
