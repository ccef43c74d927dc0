/*
 * Stores the cache service when it binds, marks it ready and queues loading of its data file; on
 * disconnect both the flag and the reference are cleared.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
    final Radio56941 radio;

    CacheServiceConnection13(Radio56941 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheReady = true;
        // Loading is queued only after cacheReady is set; the file name is fixed for this screen.
        radio.cacheService.queueLoad("Radio56941_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        radio.cacheReady = false;
        radio.cacheService = null;
    }
}
