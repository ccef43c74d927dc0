/*
 * Binds a Radio56901 to the audio cache service. On connect it stores the service, sets
 * serviceRunning and queues a load of the Radio56901_cache.dat file. On disconnect it clears
 * serviceRunning and calls Radio56901.clearCacheService with the activity.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29 implements ServiceConnection {

    // Fields.............................................

    final Radio56901 radio;

    // Constructors.......................................

    CacheServiceConnection29(Radio56901 radio) {
        this.radio = radio;
    }

    // Overridden Methods.................................

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        radio.serviceRunning = true;
        radio.cacheService.queueLoad("Radio56901_cache.dat");
        Radio56901.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceRunning = false;
        Radio56901.clearCacheService(radio);
        Radio56901.getCurrentIndex();
    }
}
