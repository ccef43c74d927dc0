/*
 * Links Radio56945 to the audio cache service. A connect stores the service, sets serviceConnected
 * and loads the screen's cache file through loadCache; a disconnect resets the flag and drops the
 * service.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection56945 implements ServiceConnection {

    final Radio56945 radio;

    CacheServiceConnection56945(Radio56945 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder) binder).getService());
        this.radio.serviceConnected = true;
        // The load runs only after serviceConnected is set, and the file name is fixed for this
        // screen.
        this.radio.audioCacheService.loadCache("Radio56945_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceConnected = false;
        this.radio.audioCacheService = null;
    }
}
