/*
 * Connection callback that hands the bound AudioCacheService to radio. On connect it stores the
 * service, sets bindingForPlayback and queues a load of "Radio56896_cache.dat". On disconnect it
 * clears both.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection {
    final Radio56896 radio;

    CacheServiceConnection26(Radio56896 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.bindingForPlayback = true;
        // The load is queued through the field, so the field must be assigned first.
        this.radio.cacheService.queueLoad("Radio56896_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.bindingForPlayback = false;
        this.radio.cacheService = null;
    }
}
