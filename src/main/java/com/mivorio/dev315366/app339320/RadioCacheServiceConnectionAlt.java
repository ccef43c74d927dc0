/*
 * Gives Radio56903 its cache service on bind and marks cacheBound, queues this activity's own
 * cache file and calls currentTrackIndex. When the connection drops, it clears cacheBound and the
 * cache state and calls currentTrackIndex once more.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnectionAlt implements ServiceConnection {
    final Radio56903 radio;

    RadioCacheServiceConnectionAlt(Radio56903 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        radio.audioCacheService.queueLoad("Radio56903_cache.dat");
        radio.currentTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheBound = false;
        radio.clearCacheState();
        radio.currentTrackIndex();
    }
}
