/*
 * Binds Radio56926 to the audio cache service: connecting stores the service, sets connected and
 * queues this activity's cache file for loading; disconnecting clears both. Each callback then
 * calls Radio56926.hasSeekBar.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Radio56926 radio;

    CacheServiceConnectionB(Radio56926 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder iservice) {

        // Throws if the binder is not a ServiceBinder holding an AudioCacheService.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) iservice).getService();
        radio.connected = true;

        radio.cacheService.queueLoad("Radio56926_cache.dat");
        Radio56926.hasSeekBar();
    }

    public final void onServiceDisconnected(ComponentName classname) {

        radio.connected = false;
        // Cleared along with the flag so the two never disagree after a disconnect.
        radio.cacheService = null;

        Radio56926.hasSeekBar();
    }

}
