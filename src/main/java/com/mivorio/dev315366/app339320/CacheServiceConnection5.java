/*
 * Binds Radio56925 to the audio cache service: on connect it stores the service and queues its
 * cache file for loading, and on disconnect it clears both. Each callback then calls
 * Radio56925.usesSeekBar.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Radio56925 radio;

    CacheServiceConnection5(Radio56925 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder iservice) {

        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iservice).getService();
        radio.cacheServiceBound = true;

        // The cache file name is fixed per activity, so this activity loads only its own cache
        // file.
        radio.audioCacheService.queueLoad("Radio56925_cache.dat");
        Radio56925.usesSeekBar();
    }

    public final void onServiceDisconnected(ComponentName classname) {

        radio.cacheServiceBound = false;
        // Nulling the reference lets other code that checks audioCacheService for null skip cache
        // work after a disconnect.
        radio.audioCacheService = null;

        Radio56925.usesSeekBar();
    }

}
