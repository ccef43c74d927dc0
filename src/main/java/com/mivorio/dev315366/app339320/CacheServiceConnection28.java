/*
 * Connects the radio screen to the audio cache service: on connect it unwraps the service from the
 * binder, sets serviceActive and queues loading of the screen's cache file; on disconnect it
 * clears the flag and the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection28 implements ServiceConnection {
    final Radio56899 radio;

    CacheServiceConnection28(Radio56899 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder holding an AudioCacheService; any
        // other binder throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.serviceActive = true;
        radio.audioCacheService.queueLoad("Radio56899_cache.dat");
        Radio56899.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceActive = false;
        radio.audioCacheService = null;
        Radio56899.getRepeatMode();
    }
}
