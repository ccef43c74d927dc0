/*
 * Connects the second radio screen to the audio cache service: on connect it stores the service,
 * sets cacheBound and queues loading of that screen's own cache file; on disconnect it clears
 * cacheBound and passes the radio to Radio56900.onCacheDisconnected.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionSecond implements ServiceConnection {
    final Radio56900 radio;

    CacheServiceConnectionSecond(Radio56900 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, otherwise the casts
        // throw ClassCastException before any flag is set.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.queueLoad("Radio56900_cache.dat");
        Radio56900.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        Radio56900.onCacheDisconnected(radio);
        Radio56900.getRepeatMode();
    }
}
