/*
 * Connection callback that hands the bound AudioCacheService to radio. On connect it stores the
 * service, sets cacheServiceBound and queues a load of "Radio56897_cache.dat". On disconnect it
 * clears both. Each callback ends with a call to radio.getRepeatMode().
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt5 implements ServiceConnection {
    final Radio56897 radio;

    CacheServiceConnectionAlt5(Radio56897 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.queueLoad("Radio56897_cache.dat");
        // The value getRepeatMode() returns is discarded; the call comes after the service field
        // and flag are updated.
        this.radio.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
        this.radio.getRepeatMode();
    }
}
