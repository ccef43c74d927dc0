/*
 * Stores the bound cache service on the Radio56873 screen, sets cacheServiceBound and queues a
 * load of "Radio56873_cache.dat". On disconnect it clears the flag and the reference.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
    final Radio56873 radio;

    RadioCacheConnection(Radio56873 radio) {
        super();
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName classname, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService. Since
        // audioCacheService is null again after disconnection, code using it has to check first.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.queueLoad("Radio56873_cache.dat");
        Radio56873.isSeekable();
    }

    public final void onServiceDisconnected(ComponentName classname) {
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
        Radio56873.isSeekable();
    }
}
