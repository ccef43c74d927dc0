/*
 * Stores the bound cache service on the Radio56874 screen, sets dirty and queues a load of the
 * screen's cache file. Disconnection clears both.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio2CacheConnection implements ServiceConnection {
    final Radio56874 radio;

    Radio2CacheConnection(Radio56874 radio) {
        super();
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.radio.dirty = true;
        this.radio.audioCacheService.queueLoad("Radio56874_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName classname) {
        this.radio.dirty = false;
        this.radio.audioCacheService = null;
    }
}
