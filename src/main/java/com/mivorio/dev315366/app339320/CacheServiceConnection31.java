/*
 * Tracks the cache service for a Radio56904 screen. On connect, it stores the service, marks it
 * bound and queues loading of the saved cache state from Radio56904_cache.dat. On disconnect, it
 * clears the bound flag and releases the screen's cache state.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection {
    final Radio56904 radio;

    CacheServiceConnection31(final Radio56904 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;

        // Load the current cache state
        radio.audioCacheService.queueLoad("Radio56904_cache.dat");

        Radio56904.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.cacheServiceBound = false;

        radio.releaseCacheState();

        Radio56904.getRepeatMode();
    }
}
