/*
 * On bind, it stores the cache service on the radio, sets playerWasActive, queues loading of the
 * cache file and calls currentTrackIndex. On disconnect, it clears that flag and the cache state
 * and calls currentTrackIndex again.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection56902 implements ServiceConnection {
    final Radio56902 radio;

    RadioCacheServiceConnection56902(Radio56902 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.playerWasActive = true;
        // The file name carries Radio56902's own name; Radio56903 loads a separate file.
        radio.audioCacheService.queueLoad("Radio56902_cache.dat");
        radio.currentTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.playerWasActive = false;
        radio.clearCacheState();
        radio.currentTrackIndex();
    }
}
