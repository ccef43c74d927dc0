package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects this screen to the cache service and has it load this screen's own cache file.
 */
final class CacheServiceConnection56918 implements ServiceConnection {
    final Radio56918 radio;

    CacheServiceConnection56918(Radio56918 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // audioBound is set here on connect of the cache service, and cleared on disconnect.
        radio.audioBound = true;
        // The file name carries this screen's class name, so no other screen reads it.
        radio.cacheService.queueLoad("Radio56918_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The lost service is dropped with its flag.
        radio.audioBound = false;
        radio.cacheService = null;
    }
}
