/*
 * Hooks the audio cache service into a Radio56879 screen. On connect it stores the service, sets
 * cacheBound, queues loading of the screen's cache file and calls currentPlayOrder. On disconnect
 * it clears both fields and then calls currentPlayOrder again.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19
implements ServiceConnection {
    final Radio56879 radio;

    CacheServiceConnection19(Radio56879 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.radio.cacheBound = true;
        this.radio.audioCacheService.queueLoad("Radio56879_cache.dat");
        this.radio.currentPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheBound = false;
        this.radio.audioCacheService = null;
        this.radio.currentPlayOrder();
    }
}
