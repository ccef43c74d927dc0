/*
 * Stores the bound cache service on Radio56949 when the binding connects and asks it to load a
 * cache file, then clears the service and the bound flag on disconnect.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {

    final Radio56949 radio;

    CacheServiceConnection16(Radio56949 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName component, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;

        radio.cacheService = (AudioCacheService) binder.getService();
        radio.cacheServiceBound = true;
        // This must follow the assignment above, because the call goes through radio.cacheService.
        radio.cacheService.queueLoad("Radio56949_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName component) {
        radio.cacheServiceBound = false;
        radio.cacheService = null;
    }
}
